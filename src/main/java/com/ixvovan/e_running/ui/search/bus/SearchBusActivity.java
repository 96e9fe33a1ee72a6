/*
 * Searches buses by a typed keyword. It first looks for stations matching the keyword in the
 * current city and, if none come back, falls back to a bus line search by line name. Whichever
 * search yields results sets searchType and decides which of two adapters the list shows; tapping
 * a row opens the map for that station or line. The keyword comes from saved state or the
 * launching intent and triggers a search at once. A search can also be started with the IME search
 * key or the title bar menu.
 */
package com.ixvovan.e_running.ui.search.bus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.SearchHistory;
import com.ixvovan.e_running.event.SearchHistoryEvent;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.map.LineRouteMapLauncher;
import com.ixvovan.e_running.util.CityCodeHolder;
import com.ixvovan.e_running.weiget.ClearEditView;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SearchBusActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private TitleBar titleBar;
    private ClearEditView searchEdit;
    private ListView resultListView;
    private TextView emptyText;
    private BusStationAdapter stationAdapter;
    private BusLineAdapter lineAdapter;
    /**
     * Both result lists are owned here and shared with their adapters, so they are cleared and
     * filled in place.
     */
    private ArrayList<BusStationItem> stations = new ArrayList<>();
    private ArrayList<BusLineItem> lines = new ArrayList<>();
    private String keyword;
    /**
     * 1 means the list shows stations and 2 means lines; the field starts at 0.
     */
    private int searchType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bus);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        resultListView = (ListView) findViewById(R.id.lv_search_result_bus_list);
        emptyText = (TextView) findViewById(R.id.tv_no_bus_search_result);

        titleBar.setNavEnable(true);
        // Inflated with the title bar's content frame as parent but not attached, so layout params
        // come from that frame before setCustomView adds it.
        searchEdit = (ClearEditView) LayoutInflater.from(this).inflate(R.layout.search_layout, titleBar.getContentFrame(), false);
        searchEdit.setHint(R.string.search_bus_prompt);
        searchEdit.setOnEditorActionListener(this);
        titleBar.setCustomView(searchEdit);
        titleBar.setMenu(R.string.search);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }

            @Override
            public void onMenuClick() {
                doSearch();
            }
        });
        stationAdapter = new BusStationAdapter(stations);
        lineAdapter = new BusLineAdapter(lines);
        resultListView.setEmptyView(emptyText);

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResult(position);
            }
        });
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // A saved keyword wins over the intent extra, so recreation repeats the last search rather
        // than the launch one.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("keyword");
        } else {
            keyword = getIntent().getStringExtra("keyword");
        }

        // Puts the cursor after the restored text (e.g. "12" gets selection 2), then searches
        // right away.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            doSearch();
        }
    }

    /**
     * With searchType 1 the row index reads stations, otherwise lines, matching the adapter the
     * callbacks installed.
     */
    private void openResult(int position) {
        if (searchType == 1) {
            new LineRouteMapLauncher(this).setBusStationItem(stations.get(position)).launch();
        } else {
            new LineRouteMapLauncher(this).setBusLineItem(lines.get(position)).launch();
        }
    }

    private void doSearch() {
        String key = searchEdit.getText().toString();
        // Empty input leaves the current results, the keyword and the loading state untouched.
        if (!TextUtils.isEmpty(key)) {
            hideEmptyText();
            // Old results of both kinds are cleared and their adapters notified, so the list never
            // shows rows from a previous keyword while the new search runs.
            if (stations.size() > 0) {
                stations.clear();
                stationAdapter.notifyDataSetChanged();
            }
            if (lines.size() > 0) {
                lines.clear();
                lineAdapter.notifyDataSetChanged();
            }
            showLoading(getText(R.string.searching));
            // Stored before searching because both searches and onSaveInstanceState read this
            // field.
            keyword = key;
            searchStations();
        }
    }

    /**
     * Records the keyword in history before the query runs, so it is kept even when nothing is
     * found. A history event is posted only when add returns true.
     */
    private void searchStations() {
        // 将关键词存储
        if (SearchHistory.getInstance(this).add(keyword)) {
            EventBus.getDefault().post(new SearchHistoryEvent());
        }
        BusStationQuery query = new BusStationQuery(keyword, CityCodeHolder.getCityCode());
        // Stations come in pages of 20; the line search below uses 50.
        query.setPageSize(20);
        BusStationSearch search = new BusStationSearch(this, query);
        search.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
            @Override
            public void onBusStationSearched(BusStationResult busStationResult, int rCode) {
                if (rCode == 1000) {
                    // Requires code 1000 and a non-empty station list. Anything else, error codes
                    // included, falls through to the line search with the loading dialog still
                    // open.
                    if (busStationResult != null && busStationResult.getPageCount() > 0 && busStationResult.getBusStations() != null && busStationResult.getBusStations().size() > 0) {
                        searchType = 1;
                        hideLoading();
                        stations.addAll(busStationResult.getBusStations());
                        // The adapter is set only when it changes; otherwise a notify refreshes
                        // the station adapter already attached.
                        if (resultListView.getAdapter() != stationAdapter) {
                            resultListView.setAdapter(stationAdapter);
                        } else {
                            stationAdapter.notifyDataSetChanged();
                        }
                    } else {
                        searchLines();
                    }
                } else {
                    searchLines();
                }
            }
        });
        search.searchBusStationAsyn();
    }

    private void searchLines() {
        BusLineQuery busLineQuery = new BusLineQuery(keyword, BusLineQuery.SearchType.BY_LINE_NAME, CityCodeHolder.getCityCode());
        busLineQuery.setPageSize(50);

        BusLineSearch busLineSearch = new BusLineSearch(this, busLineQuery);
        busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
            @Override
            public void onBusLineSearched(BusLineResult busLineResult, int rCode) {
                // Loading ends here on every path, closing the dialog opened in doSearch, which
                // stayed open through the station search fallback.
                hideLoading();
                if (rCode == 1000) {
                    if (busLineResult != null && busLineResult.getPageCount() > 0 && busLineResult.getBusLines() != null && busLineResult.getBusLines().size() > 0) {
                        searchType = 2;
                        lines.addAll(busLineResult.getBusLines());
                        if (resultListView.getAdapter() != lineAdapter) {
                            resultListView.setAdapter(lineAdapter);
                        } else {
                            lineAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no lines either, the empty view, which shows while the adapter is
                        // empty, gets the no-result text.
                        showNoResult();
                    }
                } else {
                    showNoResult();
                    showToast(R.string.unknown_error);
                }
            }
        });
        busLineSearch.searchBusLineAsyn();
    }

    private void showNoResult() {
        emptyText.setText("无结果");
    }

    private void hideEmptyText() {
        emptyText.setText("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last searched keyword, not the current edit text.
        outState.putString("keyword", keyword);
    }

    @Override
    public boolean onEditorAction(TextView parent, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the IME search action is consumed. Other actions return false and get the editor's
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            handled = true;
        }
        return handled;
    }
}
