/*
 * A single GET on api/ad, parsed as Base<Ad>; as with every call through ServerCall, nothing is
 * sent until the Observable is subscribed.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Ad;
import com.ixvovan.e_running.entity.Base;

import rx.Observable;

/**
 * 侧栏广告（data 为 null 表示没有广告）
 */
public class AdApi {

    public static Observable<Base<Ad>> getAd() {
        return ServerCall.get("api/ad", ServerCall.base(Ad.class));
    }
}
