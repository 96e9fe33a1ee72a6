/*
 * Base for the map layers. Each subclass's addToMap calls addMarker and addPolyline. Those draw on
 * the shared AMap and keep the handle AMap returns, and removeFromMap later removes every kept
 * handle and empties both lists. Calling addToMap twice without removing in between draws
 * everything twice; both copies are tracked and removed together.
 */
package com.ixvovan.e_running.ui.map;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * What the map's overlays share: the markers and lines they add, removed together.
 */
abstract class MapOverlay {

    protected final Context context;
    protected final AMap aMap;
    /**
     * Handles from AMap, kept so the overlay can later remove exactly what it added.
     */
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    MapOverlay(Context context, AMap aMap) {
        this.context = context;
        this.aMap = aMap;
    }

    public abstract void addToMap();

    /**
     * The lists are cleared after removal, so a second call does nothing and addToMap can draw the
     * layer again.
     */
    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    protected void addMarker(LatLonPoint point, String title) {
        markers.add(aMap.addMarker(new MarkerOptions().position(latLng(point)).title(title)));
    }

    protected void addPolyline(List<LatLonPoint> points, @ColorRes int color) {
        // The colour resource is turned into an ARGB value, and every line is 12 px wide.
        PolylineOptions options = new PolylineOptions().color(ContextCompat.getColor(context, color)).width(12);
        for (LatLonPoint point : points) {
            // Points keep their given order, so the line is drawn from the first point to the
            // last.
            options.add(latLng(point));
        }
        polylines.add(aMap.addPolyline(options));
    }

    static LatLng latLng(LatLonPoint point) {
        // Converts the search SDK's point type to the map's type; latitude and longitude carry
        // over unchanged.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
