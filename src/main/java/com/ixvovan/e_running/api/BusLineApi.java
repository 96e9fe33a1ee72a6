/*
 * Requests one bus line's stops for a given direction from the server, returned as an Observable.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Busline;

import rx.Observable;

/**
 * 线路站点
 */
public class BusLineApi {

    /**
     * @param dir 0 上行，1 下行
     */
    public static Observable<Base<Busline>> fetchBusLine(int lineId, int dir) {
        return ServerCall.get("api/busline?id=" + lineId + "&dir=" + dir, ServerCall.base(Busline.class));
    }
}
