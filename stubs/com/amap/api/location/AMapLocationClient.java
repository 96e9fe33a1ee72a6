// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient), a device service whose
// served SDK never calls back here. It reports the device's fix from Android's LocationManager (the newest
// last-known fix of any provider, then the providers' updates unless the option asks for one fix), with the
// province, city and codes of the nearest city in the bus data file (ebus-data.json, read by core.BusData);
// with no fix it answers a failure.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.BusData;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    deliver(lastKnown());
                }
            }
        });
        if (!option.onceLocation) {
            for (String provider : manager.getAllProviders()) {
                manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private Location lastKnown() {
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private void deliver(Location fix) {
        if (listener == null) {
            return;
        }
        AMapLocation location;
        if (fix == null) {
            location = new AMapLocation(LocationManager.GPS_PROVIDER);
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            location.errorInfo = "no fix";
        } else {
            location = new AMapLocation(fix);
            placeIn(location);
        }
        listener.onLocationChanged(location);
    }

    /** Fills in the nearest city of the bus data. */
    private static void placeIn(AMapLocation location) {
        float best = Float.MAX_VALUE;
        for (BusData.City city : BusData.cities()) {
            float distance = BusData.distance(location.getLatitude(), location.getLongitude(), city.lat, city.lng);
            if (distance < best) {
                best = distance;
                location.province = city.province;
                location.city = city.name;
                location.cityCode = city.citycode;
                location.adCode = city.adcode;
                location.address = location.province + location.city;
            }
        }
    }
}
