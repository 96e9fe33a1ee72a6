package com.ixvovan.e_running.ui.nextbus.stop;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.StopGPS;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of BusStopActivity, one a stop in riding order. The user's position goes on the stop nearest
 * the fix; each bus (StopGPS) on the stop nearest it. A bus at or before the user's stop gets its
 * distance to the user and the stops between; the closest of them is the nearest.
 */
class StopListBuilder {

    /**
     * lat, lng: the user's fix; 0, 0 when there is none.
     */
    static List<BusStopItem> build(double lat, double lng, List<Busstop> stops, List<StopGPS> gps) {
        LatLng user = new LatLng(lat, lng);
        int userIndex = lat == 0 && lng == 0 ? -1 : nearest(stops, user);

        List<BusStopItem> items = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            items.add(new BusStopItem(stops.get(i), i == userIndex));
        }
        if (gps == null || stops.isEmpty()) {
            return items;
        }

        BusStopItem nearest = null;
        for (StopGPS bus : gps) {
            LatLng position = new LatLng(bus.getLatitude(), bus.getLongitude());
            int index = nearest(stops, position);
            BusStopItem item = items.get(index);
            item.hasBus = true;
            if (index > userIndex) {
                continue;
            }
            float distance = AMapUtils.calculateLineDistance(position, user);
            if (item.distance == -1 || distance < item.distance) {
                item.distance = distance;
                item.order = userIndex - index;
            }
            if (nearest == null || item.distance < nearest.distance) {
                nearest = item;
            }
        }
        if (nearest != null) {
            nearest.nearest = true;
        }
        return items;
    }

    private static int nearest(List<Busstop> stops, LatLng point) {
        int index = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < stops.size(); i++) {
            float distance = AMapUtils.calculateLineDistance(
                    new LatLng(stops.get(i).getLat(), stops.get(i).getLng()), point);
            if (distance < best) {
                best = distance;
                index = i;
            }
        }
        return index;
    }
}
