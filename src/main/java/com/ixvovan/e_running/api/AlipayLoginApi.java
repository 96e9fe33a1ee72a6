/*
 * Three Alipay login calls against the server. getSign fetches the authorization signature, the
 * two-argument login trades the Alipay auth code and device id for a session, and the
 * five-argument login binds a phone number.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.AlipayLogin1;
import com.ixvovan.e_running.entity.AlipayLogin2;
import com.ixvovan.e_running.entity.AlipayLogin3;
import com.ixvovan.e_running.entity.Base;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 支付宝登录：取授权签名，用授权码登录，未绑定手机时绑定手机
 */
public class AlipayLoginApi {

    public static Observable<Base<AlipayLogin1>> getSign() {
        return ServerCall.get("api/alipay/sign", ServerCall.base(AlipayLogin1.class));
    }

    public static Observable<Base<AlipayLogin2>> login(String deviceId, String authCode) {
        return ServerCall.post("api/alipay/login", new FormBody.Builder()
                .add("deviceId", deviceId)
                .add("code", authCode)
                .build(), ServerCall.base(AlipayLogin2.class));
    }

    /**
     * Posts the same form as the WeChat bind (WeixinLoginApi.bindForm) to api/alipay/bind; it
     * differs from the other login only in its number of arguments, so the two-argument version
     * cannot be reached with these parameters.
     */
    public static Observable<Base<AlipayLogin3>> login(String phone, String random6, String imei, String token, String openId) {
        return ServerCall.post("api/alipay/bind", WeixinLoginApi.bindForm(phone, random6, imei, token, openId),
                ServerCall.base(AlipayLogin3.class));
    }
}
