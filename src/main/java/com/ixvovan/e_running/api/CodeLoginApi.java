/*
 * Logs in with only the phone number and device id; no code is sent, and the reply has the same
 * Login shape as password login.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 验证码登录（短信验证码已在本机核对）：手机号未注册时同时注册
 */
public class CodeLoginApi {

    public static Observable<Base<Login>> login(String phone, String deviceId) {
        return ServerCall.post("api/account?codeLogin", new FormBody.Builder()
                .add("phone", phone)
                .add("deviceId", deviceId)
                .build(), ServerCall.base(Login.class));
    }
}
