/*
 * Lists the coupons that CouponService returns for the session's user id in a swipe-to-refresh
 * RecyclerView. Both onShow and a swipe call loadCoupons, and a loading flag lets only one request
 * run at a time. The request's subscriber stops the spinner and then does one of three things:
 * shows a toast, shows the empty view, or refills the coupons list and adds a header. The adapter
 * is built over that same list, so each change to it is followed by notifyDataSetChanged. The
 * subscription is dropped in onDestroy.
 */
package com.ixvovan.e_running.ui.coupon;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import rx.Subscriber;
import rx.Subscription;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.CouponService;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Coupon;
import com.ixvovan.e_running.entity.CouponList;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        titleBar = findViewById(R.id.titlebar);
        refreshLayout = findViewById(R.id.srl_refresh_layout);
        recyclerView = findViewById(R.id.lv_coupon_list);

        titleBar.setTitle(R.string.coupon);
        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.linearlayout_vertical_divider_space_10dp));
        recyclerView.addItemDecoration(itemDecoration);

        // loadCoupons changes this same list object and then calls notifyDataSetChanged, rather
        // than giving the adapter a new list.
        adapter = new CouponAdapter(coupons);
        recyclerView.setAdapter(adapter);

    }

    /**
     * The header is inflated on first use and reused after that; this is called only after a
     * non-empty list arrives.
     */
    private void addHeader() {
        if (headerView == null) {
            headerView = getLayoutInflater().inflate(R.layout.activity_coupon_header, recyclerView, false);
        }
        adapter.setHeaderView(headerView);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The spinner is turned on from a posted task, and the request starts 500 ms later; if a
        // load is still running then, loadCoupons drops the call.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCoupons();
                    }
                }, 500);
            }
        });
    }

    private void loadCoupons() {
        // The flag stops a swipe or a second onShow from starting a request while one runs;
        // onCompleted and onError clear it, and onResult does not.
        if (!loading) {
            loading = true;
            // The raw Subscriber hands over Object values, so each is cast to Base<CouponList>.
            subscription = CouponService.getCoupons(UserSession.getUserId()).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    onResult((Base<CouponList>) o);
                }

                @Override
                public void onCompleted() {
                    loading = false;
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the spinner stops and the coupons already shown stay as they are.
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    e.printStackTrace();
                }

                public void onResult(Base<CouponList> base) {
                    // The spinner stops for every response, successful or not, before its content
                    // is checked.
                    refreshLayout.setRefreshing(false);
                    if (!ResponseChecker.isSuccess(base)) {
                        CouponActivity.this.showToast(base.getMessage());
                    } else {
                        CouponList data = base.getData();
                        if (data == null) {
                            CouponActivity.this.showToast(R.string.unknown_error);
                        } else {
                            ArrayList<Coupon> couponList = data.getCouponList();
                            // A null or empty list shows the empty view, in place of the coupons
                            // shown before.
                            if (couponList == null || couponList.size() == 0) {
                                coupons.clear();
                                adapter.notifyDataSetChanged();
                                showEmptyView();
                            } else {
                                // A non-empty result replaces the old coupons rather than adding
                                // to them: with 3 shown and 2 returned, 2 remain.
                                if (coupons.size() > 0) {
                                    coupons.clear();
                                }
                                coupons.addAll(data.getCouponList());
                                adapter.notifyDataSetChanged();
                                addHeader();
                            }
                        }
                    }
                }
            });
        }
    }

    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.layout_coupon_list_empty, recyclerView, false);
        }
        adapter.setEmptyView(emptyView);
    }

    /**
     * A swipe reuses loadCoupons; if a request is already running, the swipe is ignored and the
     * spinner stays on until that request ends.
     */
    @Override
    public void onRefresh() {
        loadCoupons();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps callbacks from touching views and the adapter after the activity is
        // gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Binds each Coupon to an item_coupon row; being static, it holds no reference to the
     * activity.
     */
    private static class CouponAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {
        CouponAdapter(List<Coupon> coupons) {
            super(R.layout.item_coupon, coupons);
        }

        @Override
        protected void convert(BaseViewHolder helper, Coupon item) {
            Resources resources = helper.itemView.getResources();
            // The amount goes through String.format with amount_format, so that format's
            // placeholder must suit the value getCost returns.
            helper.setText(R.id.tv_coupon_date, item.getCreatetime())
                    .setText(R.id.tv_coupon_amount, String.format(resources.getString(R.string.amount_format), item.getCost()));
        }
    }

    private TitleBar titleBar;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private CouponAdapter adapter;

    private View headerView;

    private View emptyView;

    private boolean loading;

    private Subscription subscription;

    /**
     * Rows behind the adapter, emptied and refilled on each successful load.
     */
    private ArrayList<Coupon> coupons = new ArrayList<>();
}
