/*
 * Holds the ride code string together with the current boarding, if any, and a finished trip not
 * yet reported; all three are read-only through getters.
 */
package com.ixvovan.e_running.entity;

import com.ixvovan.e_running.event.GetOnEvent;

/**
 * 乘车码；乘车码被读（上车）后带上这次乘车，行程结束后带一次结算
 */
public class RideCode {
    private String code;
    private GetOnEvent geton;
    private FinishTrip finish;

    public String getCode() {
        return code;
    }

    /** 乘车中的行程，未乘车为 null */
    public GetOnEvent getGeton() {
        return geton;
    }

    /** 到终点结束、还未告知的行程，没有为 null */
    public FinishTrip getFinish() {
        return finish;
    }
}
