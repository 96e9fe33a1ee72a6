/*
 * Logs in with phone and password. ServerCall.md5 hashes the password before it goes into the
 * form, so the plain text is not sent, and a hashing failure surfaces as IllegalStateException.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 密码登录，同老版 api/account?login（密码以 MD5 发送）
 */
public class LoginApi {

    public static Observable<Base<Login>> login(String phone, String password, String deviceId) {
        return ServerCall.post("api/account?login", new FormBody.Builder()
                .add("phone", phone)
                .add("password", ServerCall.md5(password))
                .add("deviceId", deviceId)
                .build(), ServerCall.base(Login.class));
    }
}
