// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. Reverse geocoding to the nearest named place of the bus data: the nearest
// bus station within the query's radius, as province + city + station, else the nearest city, as
// province + city. Answered on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.BusData;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint point = query.point;
                BusData.City nearestCity = null;
                float cityDistance = Float.MAX_VALUE;
                for (BusData.City city : BusData.cities()) {
                    float distance = BusData.distance(point.getLatitude(), point.getLongitude(), city.lat, city.lng);
                    if (distance < cityDistance) {
                        cityDistance = distance;
                        nearestCity = city;
                    }
                }
                BusData.Station nearest = null;
                float stationDistance = query.radius;
                for (BusData.Station station : BusData.stations()) {
                    float distance = BusData.distance(point.getLatitude(), point.getLongitude(), station.lat, station.lng);
                    if (distance <= stationDistance) {
                        stationDistance = distance;
                        nearest = station;
                    }
                }
                if (nearest != null) {
                    nearestCity = BusData.city(nearest.citycode);
                }
                String address = nearestCity.province + nearestCity.name + (nearest == null ? "" : nearest.name);
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 1000);
                }
            }
        });
    }
}
