/*
 * Shows one of five kinds of transit data on an AMap map, chosen by the integer "type" extra of
 * the launching intent, and keeps a marker at the device's position. onCreate reads the extras for
 * that type, sets up the map and a location client that reports every second, then runs the
 * drawing and panel methods for that type. Steps that need the user's position post what-codes to
 * the handler, which runs them again until the location listener has stored a fix in
 * currentLocation. Walk routes come back asynchronously through onWalkRouteSearched. Lifecycle
 * callbacks are passed on to the MapView, and onDestroy drops pending messages and stops location
 * updates.
 */
package com.ixvovan.e_running.ui.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.search.bus.detail.BusStationDetailDialog;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.weiget.BusLinePassStationsView;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnRouteSearchListener so a walk route search started in type 2 reports back here;
 * only the walk callback does anything.
 */
public class MapActivity extends BaseActivity implements RouteSearch
        .OnRouteSearchListener {

    private MapView mapView;
    private TitleBar titleBar;

    /**
     * Start and end of a bus path; both are read only for type 4, and showBusPathRoute centres the
     * camera on startPoint.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    /**
     * Each of these items is filled only for the type that reads it in onCreate, so any other type
     * leaves it null.
     */
    private BusPath busPath;
    private PoiItem poiItem;
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Marker for the latest location fix; the listener removes it and adds a new one on each fix,
     * so at most one is kept through this field.
     */
    private Marker locationMarker;
    private AMapLocationClient locationClient;
    /**
     * Null until the first accepted fix; handler messages 2, 11, 12 and 13 poll this field to
     * decide whether to act or repost.
     */
    private AMapLocation currentLocation;

    /**
     * These three views exist only after addInfoPanel runs, which happens for types 1 and 2;
     * messages 11 and 13 write to distanceView.
     */
    private TextView stationNameView;
    private TextView distanceView;
    private TextView lineNamesView;

    /**
     * Created only in searchWalkRoute (type 2), and message 2 is posted only after it is assigned
     * there.
     */
    private RouteSearch routeSearch;
    private BusStationItem busStationItem;
    private BusLineItem busLineItem;
    /**
     * The overlay currently drawn by switchBusLine, kept so the old direction can be removed
     * before the other one is drawn.
     */
    private BusLineOverlay lineOverlay;

    /**
     * The two directions of one line for type 5; reverseLine is drawn only after the negative tab
     * is tapped.
     */
    private BusLineItem positiveLine;
    private BusLineItem reverseLine;
    /**
     * 1 station, 2 POI with a walk route, 3 bus line, 4 bus path, 5 line with two directions; any
     * other value only turns on the map's own location layer. Defaults to 1 if the extra is
     * missing.
     */
    private int mapType;
    /**
     * Which direction tab is selected in type 5; starts true so the positive line is drawn first.
     */
    private boolean positiveDirection = true;
    /**
     * Receives fixes from locationClient about once a second and redraws the position marker for
     * each accepted fix.
     */
    private AMapLocationListener locationListener = new
            AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // Failed fixes and fixes with a latitude or longitude of exactly zero are
                    // ignored, so currentLocation keeps its previous value.
                    if (amapLocation != null) {
                        if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            //定位成功回调信息，设置相关消息
                            if (amapLocation.getLongitude() != 0 &&
                                    amapLocation.getLatitude() != 0) {
                                currentLocation = amapLocation;
                                // Removing first means repeated fixes move one marker rather than
                                // stacking new ones.
                                if (locationMarker != null) {
                                    locationMarker.remove();
                                }
                                LatLng latLng = new LatLng(currentLocation.getLatitude
                                        (), currentLocation.getLongitude());
                                // No icon is passed, so addLocationMarker leaves the icon to the
                                // map's default marker.
                                locationMarker = addLocationMarker(latLng,
                                        currentLocation, null);
                            }
                        }
                    }
                }
            };
    // Messages 2, 11 and 13 repost themselves until the first location fix arrives
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case reads currentLocation on the main thread, the same thread that runs the
            // location listener in this code, so a fix stored there is seen here on the next
            // message.
            switch (msg.what) {
                // Centres on the user at zoom 18; posted by the my-location button and after a
                // walk route is drawn, and like 2, 11 and 13 it reposts until a fix exists.
                case 12:
                    if (currentLocation != null) {
                        LatLng latLng = new LatLng(currentLocation.getLatitude()
                                , currentLocation.getLongitude());
                        moveCamera(latLng, 18);
                    } else
                        handler.sendEmptyMessage(12);
                    break;
                // Starts an asynchronous walk search from the current fix to the POI; the 0 is the
                // walk route mode, and the result arrives in onWalkRouteSearched.
                case 2:
                    if (currentLocation != null) {
                        LatLonPoint start = new LatLonPoint(currentLocation
                                .getLatitude(), currentLocation.getLongitude());
                        RouteSearch.FromAndTo fromAndTo = new RouteSearch
                                .FromAndTo(start, poiItem
                                .getLatLonPoint());
                        RouteSearch.WalkRouteQuery query = new RouteSearch
                                .WalkRouteQuery(fromAndTo, 0);
                        routeSearch.calculateWalkRouteAsyn(query);
                    } else
                        handler.sendEmptyMessage(2);
                    break;
                // Straight-line distance from the user to the station, cut down to whole metres: a
                // float of 152.8 shows as 152.
                case 11:
                    if (currentLocation != null) {
                        LatLonPoint latlng = busStationItem.getLatLonPoint();
                        int distance = (int) AMapUtils.calculateLineDistance(
                                new LatLng(latlng.getLatitude(),
                                        latlng.getLongitude()),
                                new LatLng(currentLocation.getLatitude(),
                                        currentLocation.getLongitude()));

                        String content = "距您" + distance + "米";
                        distanceView.setText(content);
                    } else
                        handler.sendEmptyMessage(11);
                    break;
                // Same distance text as case 11 but measured to the POI, used by fillPoiInfo in
                // type 2.
                case 13:
                    if (currentLocation != null) {
                        LatLonPoint latlng = poiItem.getLatLonPoint();
                        int distance = (int) AMapUtils.calculateLineDistance(
                                new LatLng(latlng.getLatitude(),
                                        latlng.getLongitude()),
                                new LatLng(currentLocation.getLatitude(),
                                        currentLocation.getLongitude()));

                        String content = "距您" + distance + "米";
                        distanceView.setText(content);
                    } else
                        handler.sendEmptyMessage(13);
                    break;
                // Unlike case 12, this one does not retry, so if no fix exists yet when a line is
                // drawn the camera stays where it is.
                case 14:
                    if (currentLocation != null) {
                        LatLng latLng = new LatLng(currentLocation.getLatitude()
                                , currentLocation.getLongitude());
                        moveCamera(latLng, 18);
                    }
                    break;
            }
        }


    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        mapView = (MapView) findViewById(R.id.map);

        Intent intent = getIntent();
        // With no "type" extra the value is 1, so busStationItem is read and must be present or
        // showSelectedStation fails on null.
        mapType = intent.getIntExtra("type", 1);
        String title = intent.getStringExtra("title");
        switch (mapType) {
            case 5:
                positiveLine = intent.getParcelableExtra("busLineItemPositive");
                reverseLine = intent.getParcelableExtra("busLineItemReverse");
                break;
            case 3:
                busLineItem = intent.getParcelableExtra("busLineItem");
                break;
            case 2:
                poiItem = intent.getParcelableExtra("busPoiItem");
                break;
            case 1:
                busStationItem = intent.getParcelableExtra("busStationItem");
                break;
            case 4:
                busPath = intent.getParcelableExtra
                        ("busLinePath");
                startPoint = intent.getParcelableExtra("busLinePathStartPoint");
                endPoint = intent.getParcelableExtra
                        ("busLinePathEndPoint");
                break;
        }
        titleBar.setTitle(title);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        // MapView must receive onCreate before getMap returns a usable map; later lifecycle
        // methods forward the matching calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setCompassEnabled(true);

        // Tapping the my-location button calls activate, which only asks the handler to centre on
        // the stored fix; the passed listener is not kept, so the drawn position comes from
        // locationListener's marker.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                handler.sendEmptyMessage(12);
            }

            @Override
            public void deactivate() {

            }
        });
        uiSettings.setMyLocationButtonEnabled(true);

        // Location starts before the type-specific setup so the messages that setup posts can be
        // served once a fix arrives.
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(locationListener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode
                .Hight_Accuracy);
        // 1000 ms between fixes, so the marker and pending handler messages update about once a
        // second.
        option.setInterval(1000);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
        // Each type draws its data and adds its own bottom panel; types 1 and 2 share
        // addInfoPanel, which picks its text by mapType.
        switch (mapType) {
            case 1:
                showSelectedStation();
                addInfoPanel();
                break;
            case 5:
                switchBusLine(positiveLine);
                showDirectionTabs();
                break;
            case 3:
                showBusLineRoute();
                showBusLineInfo();
                break;
            case 2:
                searchWalkRoute();
                addInfoPanel();
                break;
            case 4:
                showBusPathRoute();
                break;
            default:
                aMap.setMyLocationEnabled(true);
                break;
        }
    }

    /**
     * Wraps the single station in a temporary BusLineItem with one coordinate and one station, so
     * BusStationOverlay can draw it as a one-stop line.
     */
    private void showSelectedStation() {
        BusLineItem busLineItem = new BusLineItem();
        List<LatLonPoint> points = new ArrayList<>();
        LatLonPoint latLonPoint = busStationItem.getLatLonPoint();
        points.add(latLonPoint);
        busLineItem.setDirectionsCoordinates(points);
        List<BusStationItem> stations = new ArrayList<>();
        stations.add(busStationItem);
        busLineItem.setBusStations(stations);

        BusStationOverlay busStationOverlay = new
                BusStationOverlay(this, aMap, busLineItem);
        busStationOverlay.addToMap();
        moveCamera(new LatLng(latLonPoint.getLatitude(), latLonPoint
                .getLongitude()), 18);
    }

    /**
     * Inflates the panel against the content frame so its layout params match a FrameLayout, but
     * adds it by hand so gravity BOTTOM can place it over the map.
     */
    private void addInfoPanel() {
        FrameLayout container = (FrameLayout) findViewById(android.R.id
                .content);
        View view = LayoutInflater.from(container.getContext()).inflate(R
                .layout.layout_bus_station_info, container, false);
        stationNameView = (TextView) view.findViewById(R.id
                .tv_bus_station_name);
        distanceView = (TextView) view.findViewById(R.id.tv_distance);
        lineNamesView = (TextView) view.findViewById(R.id.tv_bus_line_names);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        view.setLayoutParams(params);
        // Alpha 150 out of 255 gives a partly see-through black band so the map stays visible
        // underneath.
        view.setBackgroundColor(Color.argb(150, 0, 0, 0));
        container.addView(view);
        // A tap opens the detail dialog for whichever item this type carries; other types never
        // reach this method.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapType == 1)
                    showStationDetail(busStationItem);
                else if (mapType == 2)
                    showPoiDetail(poiItem);
            }
        });
        if (mapType == 1)
            fillStationInfo();
        else if (mapType == 2)
            fillPoiInfo();
    }

    private void fillStationInfo() {
        String lineNames = "";
        for (BusLineItem itemTmp : busStationItem.getBusLineItems()) {
            String busLineName = itemTmp.getBusLineName();
            int bracket = busLineName.indexOf("(");
            String busLineNameTmp = bracket < 0 ? busLineName : busLineName.substring(0, bracket);
            lineNames += busLineNameTmp + ";";
        }
        stationNameView.setText(busStationItem.getBusStationName());
        lineNamesView.setText(lineNames);
        // The distance is filled in later by message 11, once a location fix is available.
        handler.sendEmptyMessage(11);
    }

    private void fillPoiInfo() {
        stationNameView.setText(poiItem.getTitle());
        lineNamesView.setText(poiItem.getSnippet());
        handler.sendEmptyMessage(13);
    }

    private void showStationDetail(BusStationItem stationItem) {
        new BusStationDetailDialog(this).setStation(stationItem).show();
    }

    private void showPoiDetail(PoiItem poiItem) {
        new BusStationDetailDialog(this).setPoi(poiItem).show();
    }

    /**
     * The listener must be set before message 2 can fire, since the search result is delivered
     * only through it.
     */
    private void searchWalkRoute() {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        handler.sendEmptyMessage(2);
    }

    /**
     * Assumes the line has at least one station, since the camera is centred on the first one.
     */
    private void showBusLineRoute() {
        BusLineOverlay busLineOverlay = new BusLineOverlay(this,
                aMap, busLineItem);
        busLineOverlay.addToMap();
        LatLonPoint latLonPoint = busLineItem.getBusStations().get(0)
                .getLatLonPoint();
        moveCamera(new LatLng(latLonPoint.getLatitude(), latLonPoint
                .getLongitude()), 18);
    }

    /**
     * A null line is skipped, leaving the old overlay on the map; otherwise the old overlay is
     * removed first so only one direction is ever drawn.
     */
    private void switchBusLine(BusLineItem line) {
        if (line != null) {
            if (lineOverlay != null)
                lineOverlay.removeFromMap();
            lineOverlay = new BusLineOverlay(this, aMap, line);
            lineOverlay.addToMap();
            handler.sendEmptyMessage(14);
        }
    }

    /**
     * Builds the service text from optional first and last bus times and fares, then shows the
     * stations in a bottom panel where tapping one centres the map on it.
     */
    private void showBusLineInfo() {
        FrameLayout container = (FrameLayout) findViewById(android.R.id
                .content);
        View view = LayoutInflater.from(this).inflate(R
                .layout.layout_bus_line_pass_stations, container, false);
        TextView serviceInfoView = (TextView) view.findViewById(R.id
                .tv_service_info);
        BusLinePassStationsView passStationsView = (BusLinePassStationsView)
                view.findViewById(R.id.blpsv_line);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        view.setLayoutParams(params);
        StringBuilder builder = new StringBuilder();
        // Times print as hour then zero-padded minutes: first 6:05 and last 22:30 give the hint
        // followed by "6:05~22:30"; with only a last bus it becomes "~22:30".
        if (busLineItem.getFirstBusTime() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(busLineItem.getFirstBusTime());
            builder.append(getString(R.string.service_time_hint)).append
                    (calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(String
                    .format(Locale.getDefault(), "%02d", calendar.get(Calendar
                    .MINUTE))).append
                    ("~");
            if (busLineItem.getLastBusTime() != null) {
                calendar.setTime(busLineItem.getLastBusTime());
                builder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
                        .append(String.format(Locale.getDefault(), "%02d",
                        calendar.get(Calendar.MINUTE)));
            }
            calendar.clear();
        } else if (busLineItem.getLastBusTime() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(busLineItem.getLastBusTime());
            builder.append("~").append(calendar.get(Calendar.HOUR_OF_DAY)).append
                    (":").append(String.format(Locale.getDefault(), "%02d",
                    calendar.get(Calendar.MINUTE)));
            calendar.clear();
        }
        // A basic fare of 2 and total of 4 prints "2.00~4.00"; equal fares print "2.00" once; with
        // no basic fare only a positive total is shown.
        if (busLineItem.getBasicPrice() > 0) {
            builder.append("　").append(getString(R.string
                    .ticket_price_unit_hint)).append(String.format(Locale
                    .getDefault(), "%.2f", busLineItem.getBasicPrice()));
            if (busLineItem.getTotalPrice() > 0 && busLineItem.getBasicPrice()
                    != busLineItem.getTotalPrice())
                builder.append(String.format(Locale.getDefault(), "~%.2f",
                        busLineItem.getTotalPrice()));
        } else if (busLineItem.getTotalPrice() > 0) {
            builder.append("　").append(getString(R.string
                    .ticket_price_unit_hint)).append(String.format(Locale
                    .getDefault(), "%.2f", busLineItem.getTotalPrice()));
        }
        serviceInfoView.setText(builder.toString());
        passStationsView.setBusStationNameColor(Color.parseColor("#E9E9E9"));
        passStationsView.setBusLine(busLineItem);
        passStationsView.setOnBusStationClickListener(new
                                                          BusLinePassStationsView.StationClickListener() {
                                                              @Override
                                                              public void
                                                              onStationClick
                                                                      (int position, BusStationItem stationItem) {

                                                                  LatLonPoint
                                                                          latLonPoint = stationItem.getLatLonPoint();
                                                                  moveCamera
                                                                          (new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 18);
                                                              }
                                                          });
        container.addView(view);
    }

    /**
     * Builds, in code, a bottom panel with two direction tabs above a station list; tapping a tab
     * redraws the map overlay and the list for that direction.
     */
    private void showDirectionTabs() {
        FrameLayout container = (FrameLayout) findViewById(android.R.id
                .content);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
        LinearLayout buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonBarParams = new LinearLayout
                .LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        int btnBarPaddingVertical = DisplayUtil.dp2px(8);
        int btnBarPaddingHorizontal = DisplayUtil.dp2px(16);
        buttonBar.setPadding(btnBarPaddingHorizontal, btnBarPaddingVertical,
                btnBarPaddingHorizontal, 0);
        buttonBar.setLayoutParams(buttonBarParams);
        final TextView positive = new TextView(this);
        positive.setText(R.string.positive_direction);
        // The color selector reacts to the selected state, which the click listeners and the end
        // of this method set, so the chosen tab shows in its selected color.
        positive.setTextColor(ContextCompat.getColorStateList(this, R.color
                .map_view_line_button_text_color_selector));
        buttonBar.addView(positive);
        final TextView negative = new TextView(this);
        LinearLayout.LayoutParams negativeParams = new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        negativeParams.leftMargin = DisplayUtil.dp2px(8);
        negative.setLayoutParams(negativeParams);
        negative.setText(R.string.negative_direction);
        negative.setTextColor(ContextCompat.getColorStateList(this, R.color
                .map_view_line_button_text_color_selector));
        buttonBar.addView(negative);
        layout.addView(buttonBar);
        final BusLinePassStationsView linePassView = new BusLinePassStationsView
                (this);
        ViewGroup.LayoutParams linePassParams = new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        linePassView.setLayoutParams(linePassParams);
        linePassView.setBusStationNameColor(Color.parseColor("#E9E9E9"));
        linePassView.setBusLine(positiveLine);
        linePassView.setOnBusStationClickListener(new BusLinePassStationsView
                .StationClickListener() {
            @Override
            public void onStationClick(int position, BusStationItem
                    stationItem) {
                LatLonPoint latLonPoint = stationItem.getLatLonPoint();
                moveCamera(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 18);
            }
        });
        layout.addView(linePassView);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips a tap on the tab already selected, so the same overlay is not
                // removed and drawn again.
                if (!positiveDirection) {
                    positiveDirection = true;
                    positive.setSelected(true);
                    negative.setSelected(false);
                    switchBusLine(positiveLine);
                    linePassView.setBusLine(positiveLine);
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveDirection) {
                    positiveDirection = false;
                    positive.setSelected(false);
                    negative.setSelected(true);
                    switchBusLine(reverseLine);
                    linePassView.setBusLine(reverseLine);
                }
            }
        });
        // Sets the first highlight from positiveDirection, which is true on first display, so the
        // positive tab starts selected to match the line drawn in onCreate.
        if (positiveDirection)
            positive.setSelected(true);
        else
            negative.setSelected(true);
        container.addView(layout);
    }

    /**
     * Draws the transfer path between the two points read for type 4 and centres on its start at
     * zoom 18.
     */
    private void showBusPathRoute() {
        BusPathOverlay busPathOverlay = new BusPathOverlay(this,
                aMap, busPath, startPoint, endPoint);
        busPathOverlay.addToMap();
        moveCamera(new LatLng(startPoint.getLatitude(), startPoint
                .getLongitude()), 18);
    }

    /**
     * Jumps without animation; every caller in this class passes zoom 18.
     */
    private void moveCamera(LatLng latLng, float zoom) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Returns null only when latLng is null; otherwise the marker is added to aMap, titled with
     * the city and with a snippet of city, longitude and latitude when a location is given.
     */
    private Marker addLocationMarker(LatLng latLng, AMapLocation aMapLocation,
                                     BitmapDescriptor icon) {
        Marker marker = null;
        if (latLng == null)
            return marker;
        // The CameraUpdate built here is not passed to the map, so the camera does not move when a
        // marker is added.
        CameraUpdateFactory.newCameraPosition(new
                CameraPosition(latLng, 18, 30, 0));
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        if (aMapLocation != null) {
            options.title(aMapLocation.getCity());
            options.snippet(aMapLocation.getCity() + ":" + aMapLocation.getLongitude
                    () + "," +
                    aMapLocation.getLatitude());

        }
        if (icon != null)
            options.icon(icon);
        options.draggable(false);
        marker = aMap.addMarker(options);
        return marker;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the reposting messages stop and none runs against a destroyed map or
        // released views.
        handler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            // Updates are stopped before the client is released, and the field is set to null so a
            // second pass skips this block.
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        if (locationMarker != null)
            locationMarker.destroy();
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int
            errorCode) {

    }

    /**
     * Only a result with code 1000 and at least one path is drawn; on any other code nothing is
     * shown and the search is not retried.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        if (errorCode == 1000 && !result.getPaths().isEmpty()) {

            // The first path returned is the one drawn, from the start and target positions the
            // result reports.
            WalkPath walkPath = result.getPaths().get(0);
            WalkPathOverlay walkPathOverlay = new WalkPathOverlay(this, aMap, walkPath,
                    result.getStartPos(),
                    result.getTargetPos());
            walkPathOverlay.addToMap();
            // zoomToSpan fits the whole route, then message 12 runs afterwards and recentres on
            // the user at zoom 18, so the final view is the user's position.
            walkPathOverlay.zoomToSpan();
            handler.sendEmptyMessage(12);
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int
            errorCode) {

    }
}
