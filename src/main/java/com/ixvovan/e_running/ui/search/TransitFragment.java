/*
 * Runs the bus search tab. A search key on the keyword field, a tap on a history row and a tap on
 * the nearby row each open another activity. The history list is filled from SearchHistory when
 * the view is built and refilled whenever a SearchHistoryEvent arrives on the main thread. The
 * EventBus registration lasts from onCreate to onDestroy, longer than the view, which is why the
 * event handler checks the adapter first.
 */
package com.ixvovan.e_running.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.SearchHistory;
import com.ixvovan.e_running.event.SearchHistoryEvent;
import com.ixvovan.e_running.ui.search.bus.NearbyBusActivity;
import com.ixvovan.e_running.ui.search.bus.SearchBusActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The bus tab: a keyword searches stations and lines, the nearby row lists the stops around you,
 * and the history repeats a past keyword.
 */
public class TransitFragment extends Fragment {

    private ArrayAdapter<String> historyAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transit, container, false);
        TextView keywordEdit = (TextView) view.findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action with non-empty text is handled. Returning false for
                // anything else leaves the key to the editor's default behaviour.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || TextUtils.isEmpty(v.getText())) {
                    return false;
                }
                searchBus(v.getText().toString());
                return true;
            }
        });
        view.findViewById(R.id.tv_nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NearbyBusActivity.class));
            }
        });
        ListView historyList = (ListView) view.findViewById(R.id.lv_history);
        historyAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_text, R.id.tv_text);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history row reruns the search with the stored keyword exactly as listed.
                searchBus(historyAdapter.getItem(position));
            }
        });
        showHistory();
        return view;
    }

    private void searchBus(String keyword) {
        startActivity(new Intent(getActivity(), SearchBusActivity.class).putExtra("keyword", keyword));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchHistoryEvent(SearchHistoryEvent event) {
        // An event can arrive after onCreate but before onCreateView has built the adapter; in
        // that case the list is filled when the view is built.
        if (historyAdapter != null) {
            showHistory();
        }
    }

    private void showHistory() {
        // Cleared first so a reload never duplicates rows; the list keeps whatever order
        // getKeywords returns.
        historyAdapter.clear();
        historyAdapter.addAll(SearchHistory.getInstance(getActivity()).getKeywords());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
