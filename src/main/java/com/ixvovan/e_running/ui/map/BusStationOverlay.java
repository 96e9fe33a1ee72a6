/*
 * Adds one marker, titled with the station name, for each station of the line it is given.
 */
package com.ixvovan.e_running.ui.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

/**
 * A marker on each station of the line.
 */
class BusStationOverlay extends MapOverlay {

    private final BusLineItem line;

    BusStationOverlay(Context context, AMap aMap, BusLineItem line) {
        super(context, aMap);
        this.line = line;
    }

    @Override
    public void addToMap() {
        // The stations are added in the line's order, and each marker is tracked so removeFromMap
        // can clear it.
        for (BusStationItem station : line.getBusStations()) {
            addMarker(station.getLatLonPoint(), station.getBusStationName());
        }
    }
}
