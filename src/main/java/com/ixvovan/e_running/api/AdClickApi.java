/*
 * Reports an ad click by posting its id as the form field adid; the reply is a plain Base with no
 * data.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 上报广告点击
 */
public class AdClickApi {

    public static Observable<Base> clickAd(int adid) {
        return ServerCall.post("api/ad/click",
                new FormBody.Builder().add("adid", String.valueOf(adid)).build(), ServerCall.base(null));
    }
}
