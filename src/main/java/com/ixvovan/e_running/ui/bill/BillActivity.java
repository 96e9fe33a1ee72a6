/*
 * Shows the user's bills in a list that pages in from BillApi. Pull-to-refresh reloads from page
 * 0, and scrolling near the end loads the next page. Every request goes through loadBills, which
 * uses the loading and refreshing flags to allow one request at a time; the one exception is that
 * a refresh cancels a running page load. The subscriber updates pageIndex and hasMore only on a
 * successful response. appendBills then either replaces or extends the shared billings list behind
 * the adapter.
 */
package com.ixvovan.e_running.ui.bill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.BillApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.BillList;
import com.ixvovan.e_running.entity.Billing;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BillActivity extends BaseActivity {

    private TitleBar titleBar;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    private BillAdapter adapter;
    /**
     * Backing list owned by this activity and shared with the adapter; it is changed in place, so
     * notifyDataSetChanged picks up the changes.
     */
    private ArrayList<Billing> billings = new ArrayList<>();

    private Subscription subscription;

    /**
     * Index of the last page loaded successfully: a refresh result resets it to 0, and each page
     * result raises it by one.
     */
    private int pageIndex;
    private boolean hasMore = true;

    /**
     * loading stays true from the start of a request until onCompleted or onError; refreshing
     * tells whether that request is a refresh.
     */
    private boolean loading;
    private boolean refreshing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_bill);

        titleBar = (TitleBar) this.findViewById(R.id.titlebar);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.srl_refresh_layout);
        listView = (ListView) this.findViewById(R.id.lv_bill_list);

        titleBar.setTitle(R.string.bill);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                BillActivity.this.finish();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBills(0, true);
            }
        });

        adapter = new BillAdapter(billings);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (hasMore) {
                        // Loads when the list is idle and the last visible row is within the final
                        // three. For example, with 20 rows, stopping with row 17 visible asks for
                        // page pageIndex + 1.
                        if (view.getLastVisiblePosition() >= view.getCount() - 3) {
                            loadBills(pageIndex + 1, false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        showRefresh();
        loadBills(0, true);
    }

    /**
     * post defers the spinner change to the view's message queue, so it runs on the UI thread
     * after any pending layout.
     */
    private void showRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    private void hideRefresh(){
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The pageIndex argument only picks the page to fetch; the field of the same name changes in
     * the subscriber once a result arrives.
     */
    private void loadBills(int pageIndex, boolean refresh){
        // A refresh replaces a running page load; anything else waits for the running request
        if (loading) {
            if (refreshing) {
                return;
            } else {
                if (refresh) {
                    subscription.unsubscribe();
                } else {
                    return;
                }
            }
        }

        loading = true;
        refreshing = refresh;

        // The raw Subscriber receives Object, so onNext casts each item to the response type.
        subscription = BillApi.getBillList(UserSession.getToken(), pageIndex).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((Base<BillList>) o);
            }

            public void handleResult(Base<BillList> base) {
                hideRefresh();

                if (!ResponseChecker.isSuccess(base)){
                    showToast(base.getMessage());
                } else {
                    ArrayList<Billing> billings = base.getData().getBillingList();

                    // Setting pageIndex to 0 on a refresh makes appendBills clear the old rows.
                    // After one page load it becomes 1, and later pages append.
                    if (refreshing) {
                        BillActivity.this.pageIndex = 0;
                        BillActivity.this.hasMore = true;
                    } else {
                        BillActivity.this.pageIndex ++;
                    }

                    // An empty page stops scroll loading until a refresh sets hasMore back to
                    // true; an empty refresh still clears the old rows.
                    if (billings.size() == 0){
                        hasMore = false;
                    }
                    appendBills(billings);
                }
            }

            // onError ends the stream without calling onCompleted, so the flags must be cleared
            // here as well, or every later load would return early.
            @Override
            public void onError(Throwable e) {
                hideRefresh();
                e.printStackTrace();
                refreshing = false;
                loading = false;
            }

            @Override
            public void onCompleted() {
                refreshing = false;
                loading = false;
            }
        });
    }

    private void appendBills(List<Billing> billList) {
        if (pageIndex == 0){
            billings.clear();
        }
        billings.addAll(billList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels an in-flight request so that no callback touches the views after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {

        if (subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }

        super.onDestroy();
    }
}
