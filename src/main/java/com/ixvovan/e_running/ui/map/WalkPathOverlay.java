/*
 * Draws a walking route: markers at the start and end, and one walk coloured line per step.
 * zoomToSpan moves the camera so that the start, the end and every point of every step fit on
 * screen.
 */
package com.ixvovan.e_running.ui.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.ixvovan.e_running.R;

/**
 * A walk: its start and end, and its steps as lines.
 */
class WalkPathOverlay extends MapOverlay {

    private final WalkPath path;
    private final LatLonPoint start;
    private final LatLonPoint end;

    WalkPathOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap);
        this.path = path;
        this.start = start;
        this.end = end;
    }

    /**
     * Markers go on before the lines; every handle is tracked by MapOverlay for removeFromMap.
     */
    @Override
    public void addToMap() {
        addMarker(start, context.getString(R.string.search_line_hint_location_from));
        addMarker(end, context.getString(R.string.search_line_hint_location_to));
        for (WalkStep step : path.getSteps()) {
            addPolyline(step.getPolyline(), R.color.map_walk_line);
        }
    }

    /** Moves the camera to show the whole walk. */
    public void zoomToSpan() {
        // The start and end are included even though the step lines may not reach them exactly.
        LatLngBounds.Builder bounds = LatLngBounds.builder().include(latLng(start)).include(latLng(end));
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                bounds.include(latLng(point));
            }
        }
        // The 100 px padding keeps the outermost points and markers clear of the screen edges.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }
}
