/*
 * Shows the stops of one bus line in one of two directions, marking the user's position and bus
 * positions. Loading runs as a chain. loadBusLine fetches the line and keeps every stop whose
 * identify is not 4. loadStops then fetches GPS data, and that reply starts LocationHelper. The
 * location callback turns stops, gpsList and the user's coordinates into BusStopItem rows through
 * StopListBuilder. The loader shown at the start stays up until a step fails, the line comes back
 * empty, or the location callback fires. Toggling the direction restarts the whole chain, while
 * refresh repeats either the whole chain or only the GPS and location steps.
 */
package com.ixvovan.e_running.ui.nextbus.stop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.BusLineApi;
import com.ixvovan.e_running.api.BusStopApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Busline;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.NextBus;
import com.ixvovan.e_running.entity.Stop;
import com.ixvovan.e_running.entity.StopGPS;
import com.ixvovan.e_running.location.LocationHelper;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.weiget.LineDetailProgressView;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BusStopActivity extends BaseActivity {
    // line direction, toggled between 0 and 1
    private int direction = 0;
    /**
     * This comes from the "next_bus" intent extra. Its id, together with direction, selects what
     * both requests fetch, and its line number and end stops fill the title bar.
     */
    private NextBus nextBus;
    /**
     * These are the rows the adapter renders, rebuilt only in the two location callbacks.
     */
    private List<BusStopItem> items = new ArrayList<>();
    /**
     * Holds the stops from bus-line replies. handleBusLine appends to it, and only toggleDirection
     * empties it.
     */
    private List<Busstop> stops = new ArrayList<>();
    /**
     * Set by each successful GPS reply and read by the location callbacks. It is null before the
     * first reply.
     */
    private List<StopGPS> gpsList;
    private BusStopAdapter adapter;

    private LocationHelper locationHelper;

    /**
     * Both subscriptions are kept so that a new request can cancel the previous one and onDestroy
     * can cancel any request still in flight.
     */
    private Subscription busLineSubscription;
    private Subscription stopSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bind next bus
        nextBus = getIntent().getParcelableExtra("next_bus");
        // finish() does not end onCreate. The return is what skips creating the views, listeners
        // and locationHelper, which is why onDestroy null-checks them.
        if (nextBus == null) {
            // close if next bus is null
            finish();
            return;
        }

        // init view
        setContentView(R.layout.activity_bus_stop);

        // init title-bar
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.drawable.ic_titlebar_cancel);
        titleBar.setTitleColor(ContextCompat.getColor(this, R.color.mainColor));
        titleBar.setTitle(nextBus.getLineNo());
        titleBar.setSubTitleColor(ContextCompat.getColor(this, R.color.mainColor));
        titleBar.setSubTitle(nextBus.getStartingStop() + " - " + nextBus.getFinalStop());

        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                BusStopActivity.this.finish();
            }
        });

        // init title area
        View toggle = findViewById(R.id.toggle_orientation);
        View refresh = findViewById(R.id.refresh);

        // throttleFirst lets the first click through and drops further clicks for 500 ms. For
        // example, taps at 0, 200 and 600 ms trigger actions only at 0 and 600 ms.
        com.jakewharton.rxbinding.view.RxView.clicks(toggle)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onToggleClicked(aVoid);
                    }

                    void onToggleClicked(Void v) {
                        toggleDirection();
                    }
                });

        com.jakewharton.rxbinding.view.RxView.clicks(refresh)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onRefreshClicked(aVoid);
                    }

                    void onRefreshClicked(Void v) {
                        refresh();
                    }
                });

        // init list
        RecyclerView busStopListView = (RecyclerView) findViewById(R.id.bus_stop_list);
        busStopListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BusStopAdapter(items);
        busStopListView.setAdapter(adapter);

        // init location helper
        locationHelper = new LocationHelper(this);
        // Both outcomes clear items and rebuild them from the current stops and gpsList, so
        // repeating the chain never duplicates rows. On failure, 0 and 0 are passed as the
        // coordinates.
        locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(String city, String cityCode, double latitude, double longitude) {
                hideLoading();

                items.clear();
                items.addAll(StopListBuilder.build(latitude, longitude, stops, gpsList));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLocationFailed() {
                hideLoading();
                showToast(R.string.location_failed);

                // add stop list
                items.clear();
                items.addAll(StopListBuilder.build(0, 0, stops, gpsList));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void toggleDirection() {
        direction = direction == 0 ? 1 : 0;

        // This clear is required because handleBusLine appends. Without it, the new direction's
        // stops would be added after the old ones.
        stops.clear();
        adapter.notifyDataSetChanged();

        loadBusLine();
    }

    private void refresh() {
        // With no stops yet, the bus line has to be fetched again. Otherwise only the GPS data and
        // location are refreshed, and loadStops shows the loader itself because loadBusLine is not
        // there to show it.
        if (stops.isEmpty()) {
            loadBusLine();
        } else {
            loadStops(true);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        loadBusLine();
    }

    private void loadBusLine() {
        showLoading(null);

        // load bus-line; a reply still pending (the other direction) would append its stops too
        if (busLineSubscription != null && !busLineSubscription.isUnsubscribed()) {
            busLineSubscription.unsubscribe();
        }
        // The line id and the current direction, 0 or 1, select the request, so each toggle
        // fetches the other direction.
        busLineSubscription = BusLineApi.fetchBusLine(nextBus.getId(), direction).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                showToast(R.string.network_error);
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleBusLine((Base<Busline>) o);
            }

            public void handleBusLine(Base<Busline> base) {
                if (!ResponseChecker.isSuccess(base)) {
                    hideLoading();
                    showToast(base.getMessage());
                    return;
                }

                Busline busline = base.getData();
                // A successful but empty reply hides the loader and ends the chain, so items keep
                // their previous rows.
                if (busline == null
                        || busline.getList() == null
                        || busline.getList().size() == 0) {
                    hideLoading();
                    return;
                }

                // filter bus stops
                for (Busstop busstop : busline.getList()) {
                    // Every stop whose identify equals 4 is left out of stops.
                    if (busstop.getIdentify() != 4) {
                        stops.add(busstop);
                    }
                }

                // load stop GPS
                loadStops(false);
            }
        });
    }

    /**
     * handleBusLine passes false because its loader is already showing, and refresh passes true.
     */
    private void loadStops(boolean showLoading) {
        if (showLoading) {
            showLoading(null);
        }

        // load stop-gps
        if (stopSubscription != null && !stopSubscription.isUnsubscribed()) {
            stopSubscription.unsubscribe();
        }
        stopSubscription = BusStopApi.fetchStops(nextBus.getId(), direction).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                showToast(R.string.network_error);
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleStops((Base<Stop>) o);
            }

            public void handleStops(Base<Stop> base) {
                if (!ResponseChecker.isSuccess(base)) {
                    hideLoading();
                    showToast(base.getMessage());
                    return;
                }

                // The location callbacks read this when building rows. Starting location is the
                // last step of the chain and ends in one of those callbacks.
                gpsList = base.getData().getGps();

                // get user's location
                locationHelper.startLocation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            locationHelper.destroy();
        }

        if (busLineSubscription != null && !busLineSubscription.isUnsubscribed()) {
            busLineSubscription.unsubscribe();
        }

        if (stopSubscription != null && !stopSubscription.isUnsubscribed()) {
            stopSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    private static class BusStopAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<BusStopItem, com.chad.library.adapter.base.BaseViewHolder> {
        /**
         * 24 dp is converted to pixels once per adapter and applied to every row's progress view.
         */
        private int progressHeight = DisplayUtil.dp2px(24.0F);

        BusStopAdapter(@Nullable List<BusStopItem> data) {
            super(R.layout.item_bus_stop, data);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, BusStopItem item) {
            Busstop busstop = item.getBusStop();
            // The adapter position drives the progress line ends and the circle number, so rows
            // are numbered in list order.
            int position = holder.getAdapterPosition();

            // bind icon
            TextView positionView = holder.getView(R.id.position);

            // reset icon
            positionView.setText(null);
            positionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.setImageDrawable(R.id.position_image, null);

            // Row holders are recycled, so everything starts from cleared text and drawables. A
            // row that is neither the user position nor has a bus stays blank. The user position wins
            // over a bus, and gets the big stop icon if a bus is also there.
            if (item.isUserPosition()) {
                // set user position icon
                int res = item.hasBus() ?
                        R.drawable.ic_bus_stop_big : R.drawable.ic_bus_stop_user_position;
                holder.setImageResource(R.id.position_image, res);

            } else if (item.hasBus()) {
                // set bus stop icon and distance
                float distance = item.getDistance();
                // A distance of exactly -1 gets only the small image, with no distance text and no
                // icon above the text.
                if (distance == -1) {
                    holder.setImageResource(R.id.position_image, R.drawable.ic_bus_stop_small);

                } else {
                    // In the other case the icon sits above the distance text as a top compound
                    // drawable: big for the nearest bus, small for the others.
                    int icon = item.isNearest() ?
                            R.drawable.ic_bus_stop_big : R.drawable.ic_bus_stop_small;
                    positionView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);

                    // bind distance
                    String distanceStr = formatDistance(holder.itemView.getContext(), item.getOrder(), distance);
                    positionView.setText(distanceStr);
                }
            }

            // bind progress view
            LineDetailProgressView progressView = holder.getView(R.id.station_order);
            progressView.setProgressHeight(progressHeight);

            boolean top = false, bottom = false;
            // Position 0 is tested first, so a one-row list gets only the bottom line. The last
            // row gets only the top line, and every row in between gets both.
            if (position == 0) {
                top = false;
                bottom = true;
            } else if (position == getItemCount() - 1) {
                top = true;
                bottom = false;
            } else {
                top = bottom = true;
            }

            progressView.setLineVisibility(top, bottom);
            // Circle numbers start at 1, so the third row (position 2) shows 3.
            progressView.setCircleInnerNumber(position + 1);

            // bind name
            holder.setText(R.id.station_name, busstop.getName());
        }

        /**
         * A distance of 1000 or more is divided by 1000 and passed to the km format, e.g. 2350
         * becomes 2.35. Smaller values go to the m format unchanged, e.g. 800. order is the first
         * format argument in both cases.
         */
        private String formatDistance(Context context, int order, float distance) {
            return distance >= 1000
                    ? String.format(context.getString(R.string.bus_stop_km_format), order, distance / 1000)
                    : String.format(context.getString(R.string.bus_stop_m_format), order, distance);
        }
    }

}
