/*
 * Trip calls keyed by the ride id reid. getRideCode fetches the credential, getOff ends a ride and
 * returns its settlement, and cancel posts only reid and gets back a plain Base.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.FinishTrip;
import com.ixvovan.e_running.entity.RideCode;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 乘车码与行程：下车、取消
 */
public class TripApi {

    public static Observable<Base<RideCode>> getRideCode() {
        return ServerCall.get("api/credential", ServerCall.base(RideCode.class));
    }

    /** 在 stindex 站下车，回复这次行程的结算 */
    public static Observable<Base<FinishTrip>> getOff(String reid, double stindex) {
        // stindex is a double passed through String.valueOf, so stop 3 goes out as "3.0", whereas
        // StationApi sends its string as given.
        return ServerCall.post("api/trip/getOff", new FormBody.Builder()
                .add("reid", reid)
                .add("stindex", String.valueOf(stindex))
                .build(), ServerCall.base(FinishTrip.class));
    }

    public static Observable<Base> cancel(String reid) {
        return ServerCall.post("api/trip/cancel", new FormBody.Builder()
                .add("reid", reid)
                .build(), ServerCall.base(null));
    }
}
