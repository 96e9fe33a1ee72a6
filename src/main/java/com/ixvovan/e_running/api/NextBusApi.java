/*
 * Fetches every bus line with one GET on api/busline, with no id or dir, parsed as
 * Base<NextBusList>.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.NextBusList;

import rx.Observable;

/**
 * 全部公交线路
 */
public class NextBusApi {

    public static Observable<Base<NextBusList>> getBusLines() {
        return ServerCall.get("api/busline", ServerCall.base(NextBusList.class));
    }
}
