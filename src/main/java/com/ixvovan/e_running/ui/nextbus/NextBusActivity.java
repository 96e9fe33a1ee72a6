/*
 * Lists the bus lines fetched from NextBusApi and opens a stop view for the line a user taps.
 * initialize sets up the title bar and a RecyclerView whose adapter shares the buses list.
 * loadData then starts a single request, and its reply is appended to that list before the adapter
 * is notified. The request's Subscription is kept so that onDestroy can cancel a reply still in
 * flight. Tapping a row passes that row's NextBus to BusStopNavigator.
 */
package com.ixvovan.e_running.ui.nextbus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.NextBusApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.NextBus;
import com.ixvovan.e_running.entity.NextBusList;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.nextbus.stop.BusStopNavigator;
import com.ixvovan.e_running.weiget.LoadingView;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class NextBusActivity extends BaseActivity {
    private List<NextBus> buses = new ArrayList<>();

    /**
     * This is held only so onDestroy can cancel the request, and it stays null until loadNextBuses
     * runs.
     */
    private Subscription subscription;

    /**
     * It is hidden once the request ends, whether by success, a failed response check or an error.
     * Nothing in this class shows it.
     */
    private LoadingView loadingView;
    private NextBusAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_bus);
        initialize();
    }

    private void initialize() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);

        // register callbacks
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                NextBusActivity.this.finish();
            }
        });

        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        titleBar.setTitle(R.string.next_bus_info);

        loadingView = (LoadingView) findViewById(R.id.loading);
        RecyclerView listView = (RecyclerView) findViewById(R.id.next_bus_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.linearlayout_vertical_divider_1px));
        listView.addItemDecoration(itemDecoration);

        // bind adapter
        adapter = new NextBusAdapter(buses);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // bind callbacks
                NextBusActivity.this.openBusStop(buses.get(position));
            }
        });
        listView.setAdapter(adapter);
    }

    private void openBusStop(NextBus nextBus) {
        new BusStopNavigator(this).setNextBus(nextBus).open();
    }

    @Override
    protected void loadData() {
        super.loadData();

        loadNextBuses();
    }

    private void loadNextBuses() {
        // load next buses
        subscription = NextBusApi.getBusLines().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error only hides the loader and logs the stack trace. The list stays as it
                // was and the user gets no message.
                loadingView.hide();
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleResult((Base<NextBusList>) o);
            }

            public void handleResult(Base<NextBusList> base) {
                loadingView.hide();
                // When the check fails, the server's message is shown as a toast and the list is
                // not touched.
                if (!ResponseChecker.isSuccess(base)) {
                    showToast(base.getMessage());
                    return;
                }

                // Results are appended, so the list ends up as its previous contents followed by
                // getLins() of this reply.
                buses.addAll(base.getData().getLins());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // In RxJava, unsubscribing stops further onNext delivery, so handleResult cannot touch the
        // views after this point.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        super.onDestroy();
    }

    /**
     * The class is static, so it holds no reference to the activity. BaseQuickAdapter inflates
     * item_next_bus for each row and calls convert to fill it.
     */
    private static class NextBusAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<NextBus, com.chad.library.adapter.base.BaseViewHolder> {

        NextBusAdapter(@Nullable List<NextBus> data) {
            super(R.layout.item_next_bus, data);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, NextBus item) {
            // Shows the line number and a route label in which the starting and final stops are
            // joined by " - ", e.g. "A - B".
            holder
                    .setText(R.id.line_name, item.getLineNo())
                    .setText(R.id.line_start_end, item.getStartingStop() + " - " + item.getFinalStop());
        }
    }

}
