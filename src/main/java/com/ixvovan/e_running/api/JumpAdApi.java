/*
 * Fetches the jump ad with a GET on api/ad/jump, parsed as Base<JumpAd>.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.JumpAd;

import rx.Observable;

/**
 * 跳转广告
 */
public class JumpAdApi {

    public static Observable<Base<JumpAd>> getJumpAd() {
        return ServerCall.get("api/ad/jump", ServerCall.base(JumpAd.class));
    }
}
