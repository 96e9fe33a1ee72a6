/*
 * Draws a bus line on the map as its track, then adds the station markers from the parent class.
 */
package com.ixvovan.e_running.ui.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.busline.BusLineItem;
import com.ixvovan.e_running.R;

/**
 * The line's track, and its stations as markers.
 */
class BusLineOverlay extends BusStationOverlay {

    private final BusLineItem line;

    BusLineOverlay(Context context, AMap aMap, BusLineItem line) {
        super(context, aMap, line);
        // Kept here as well because the parent's copy is private.
        this.line = line;
    }

    @Override
    public void addToMap() {
        // The line goes on first, then super adds one marker per station.
        addPolyline(line.getDirectionsCoordinates(), R.color.map_bus_line);
        super.addToMap();
    }
}
