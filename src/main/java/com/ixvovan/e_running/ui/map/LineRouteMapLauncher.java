/*
 * Builds the intent for MapActivity one extra at a time and then starts it. Each setter writes a
 * "type" number, a "title" and the object itself under its own key; launch sends whatever the
 * intent holds at that moment.
 */
package com.ixvovan.e_running.ui.map;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusPath;

/**
 * Opens MapActivity on one thing: a station (type 1), a place (2), a line (3) or a route plan (4),
 * titled with its name.
 */
public class LineRouteMapLauncher {

    private final Activity activity;
    /**
     * Built once in the constructor and shared by every setter, so extras pile up across calls.
     */
    private final Intent intent;

    public LineRouteMapLauncher(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, MapActivity.class);
    }

    public LineRouteMapLauncher setBusStationItem(BusStationItem item) {
        // If two setters are called, the last one's type and title win, while the first one's
        // object extra stays in the intent.
        intent.putExtra("type", 1).putExtra("title", item.getBusStationName()).putExtra("busStationItem", item);
        return this;
    }

    public LineRouteMapLauncher setPoiItem(PoiItem item) {
        intent.putExtra("type", 2).putExtra("title", item.getTitle()).putExtra("busPoiItem", item);
        return this;
    }

    public LineRouteMapLauncher setBusLineItem(BusLineItem item) {
        intent.putExtra("type", 3).putExtra("title", item.getBusLineName()).putExtra("busLineItem", item);
        return this;
    }

    /**
     * Unlike the other setters, the title is passed in, and the plan also carries its start and
     * end points for the markers.
     */
    public LineRouteMapLauncher setBusPath(String title, BusPath path, LatLonPoint start, LatLonPoint end) {
        intent.putExtra("type", 4).putExtra("title", title).putExtra("busLinePath", path)
                .putExtra("busLinePathStartPoint", start).putExtra("busLinePathEndPoint", end);
        return this;
    }

    public void launch() {
        // Started from the activity given to the constructor; the intent is not reset afterwards.
        activity.startActivity(intent);
    }
}
