/*
 * Draws a route plan on the map. addToMap marks the start and end with labelled markers, then
 * walks the plan's steps in order. Each walking part becomes a line in the walk colour, and each
 * ride becomes a line in the bus colour with markers at the stations where you get on and off.
 * Every marker and line goes through MapOverlay, so removeFromMap takes them all away together.
 */
package com.ixvovan.e_running.ui.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.WalkStep;
import com.ixvovan.e_running.R;

/**
 * A route plan: its start and end, each walk and ride as a line, and where to get on and off.
 */
class BusPathOverlay extends MapOverlay {

    private final BusPath path;
    private final LatLonPoint start;
    private final LatLonPoint end;

    BusPathOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap);
        this.path = path;
        this.start = start;
        this.end = end;
    }

    @Override
    public void addToMap() {
        // The start and end markers use the same labels as the route search fields.
        addMarker(start, context.getString(R.string.search_line_hint_location_from));
        addMarker(end, context.getString(R.string.search_line_hint_location_to));
        for (BusStep step : path.getSteps()) {
            // A step may have no walk, for example when it starts straight at the boarding
            // station; such steps skip this loop.
            if (step.getWalk() != null) {
                for (WalkStep walkStep : step.getWalk().getSteps()) {
                    addPolyline(walkStep.getPolyline(), R.color.map_walk_line);
                }
            }
            RouteBusLineItem line = step.getBusLine();
            // A step with only a walk has no bus line, so it adds no ride line and no station
            // markers.
            if (line != null) {
                addPolyline(line.getPolyline(), R.color.map_bus_line);
                // Only the boarding and alighting stations are marked; the stops in between are
                // left out.
                addMarker(line.getDepartureBusStation().getLatLonPoint(), line.getDepartureBusStation().getBusStationName());
                addMarker(line.getArrivalBusStation().getLatLonPoint(), line.getArrivalBusStation().getBusStationName());
            }
        }
    }
}
