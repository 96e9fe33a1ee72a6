/*
 * Fetches vehicle positions for one line and direction from api/busline/gps, using the same id and
 * dir query as BusLineApi.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Stop;

import rx.Observable;

/**
 * 线路上某方向车辆的位置
 */
public class BusStopApi {

    public static Observable<Base<Stop>> fetchStops(int lineId, int dir) {
        return ServerCall.get("api/busline/gps?id=" + lineId + "&dir=" + dir, ServerCall.base(Stop.class));
    }
}
