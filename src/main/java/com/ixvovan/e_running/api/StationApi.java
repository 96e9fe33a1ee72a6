/*
 * Reports the station reached during a ride: userId and timestamp go out as decimal strings and
 * stindex as given, and callers read tcode in the reply to learn whether the trip ended.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.UpdateStation;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 乘车中上报当前站点：tcode 220 为行程已结束
 */
public class StationApi {

    public static Observable<Base<UpdateStation>> updateStation(int userId, String stindex, long timestamp) {
        return ServerCall.post("api/station", new FormBody.Builder()
                .add("userId", String.valueOf(userId))
                .add("stindex", stindex)
                .add("timestamp", String.valueOf(timestamp))
                .build(), ServerCall.base(UpdateStation.class));
    }
}
