/*
 * Sets the login password for a phone number; as in LoginApi, the password is sent as its MD5
 * hash, and the reply is a plain Base.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 设置 / 修改登录密码（已登录，带 token），同老版 api/account/?resetLoginPassword
 */
public class PasswordApi {

    public static Observable<Base> setPassword(String phone, String password) {
        return ServerCall.post("api/account/?resetLoginPassword", new FormBody.Builder()
                .add("phone", phone)
                .add("password", ServerCall.md5(password))
                .build(), ServerCall.base(null));
    }
}
