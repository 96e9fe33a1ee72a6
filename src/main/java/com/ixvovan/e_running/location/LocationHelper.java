/*
 * Wraps an AMap location client set up for a single high-accuracy fix with address data. Each
 * startLocation call gives one onLocationChanged. On success that forwards city, city code,
 * latitude and longitude to the callback, and on any error it calls onLocationFailed. Set the
 * callback before starting, because a fix that arrives with no callback is dropped. Call destroy
 * when done to stop and release the client.
 */
package com.ixvovan.e_running.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * AMap's location client, one fix per {@link #startLocation()}, handed to the callback.
 */
public class LocationHelper implements AMapLocationListener {

    public interface LocationCallback {
        void onLocated(String city, String cityCode, double lat, double lng);

        void onLocationFailed();
    }

    private final AMapLocationClient client;
    private LocationCallback callback;

    public LocationHelper(Context context) {
        // The application context keeps the client from holding on to an activity that created
        // this helper.
        client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per start, so repeated positions need repeated startLocation calls.
        option.setOnceLocation(true);
        // Address data is needed for getCity and getCityCode to be filled in the result.
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(this);
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void startLocation() {
        client.startLocation();
    }

    public void destroy() {
        client.stopLocation();
        client.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // With no callback the fix is lost and no failure is reported either.
        if (callback == null) {
            return;
        }
        // Every error code other than LOCATION_SUCCESS goes to onLocationFailed.
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            callback.onLocated(location.getCity(), location.getCityCode(), location.getLatitude(), location.getLongitude());
        } else {
            callback.onLocationFailed();
        }
    }
}
