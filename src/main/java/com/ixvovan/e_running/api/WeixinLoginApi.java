/*
 * WeChat login in two steps: the two-argument login trades the WeChat code and device id for a
 * session, and the five-argument login posts bindForm to attach a phone number. bindForm is
 * package-private and shared with AlipayLoginApi, so changing its fields changes both bind
 * requests.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.WXLogin2;
import com.ixvovan.e_running.entity.WXLogin3;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import rx.Observable;

/**
 * 微信登录：用微信 code 登录，未绑定手机时绑定手机
 */
public class WeixinLoginApi {

    public static Observable<Base<WXLogin2>> login(String deviceId, String wxCode) {
        return ServerCall.post("api/weixin/login", new FormBody.Builder()
                .add("deviceId", deviceId)
                .add("code", wxCode)
                .build(), ServerCall.base(WXLogin2.class));
    }

    public static Observable<Base<WXLogin3>> login(String phone, String random6, String imei, String token, String openId) {
        return ServerCall.post("api/weixin/bind", bindForm(phone, random6, imei, token, openId),
                ServerCall.base(WXLogin3.class));
    }

    /**
     * The five values become form fields in this order; random6 is sent under the field name
     * random.
     */
    static RequestBody bindForm(String phone, String random6, String imei, String token, String openId) {
        return new FormBody.Builder()
                .add("phone", phone)
                .add("random", random6)
                .add("imei", imei)
                .add("token", token)
                .add("openId", openId)
                .build();
    }
}
