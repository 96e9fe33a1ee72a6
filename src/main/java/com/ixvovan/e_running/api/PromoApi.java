/*
 * Fetches the action that follows an ad click; the reply has the same shape as the jump ad,
 * Base<JumpAd>.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.JumpAd;

import rx.Observable;

/**
 * 点击广告后的活动动作
 */
public class PromoApi {

    public static Observable<Base<JumpAd>> getPromoAction() {
        return ServerCall.get("api/ad/action", ServerCall.base(JumpAd.class));
    }
}
