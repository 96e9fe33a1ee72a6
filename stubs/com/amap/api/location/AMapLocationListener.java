// Stand-in for AMap's location SDK (com.amap.api.location), which can't answer here: see AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
