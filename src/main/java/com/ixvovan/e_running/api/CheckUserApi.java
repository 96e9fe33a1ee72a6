/*
 * Asks whether a phone number is registered. The number is URL-encoded first, so a leading +
 * arrives as %2B rather than as a space.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.CheckUserExist;

import rx.Observable;

/**
 * 手机号是否已注册
 */
public class CheckUserApi {

    public static Observable<Base<CheckUserExist>> checkUserExist(String phone) {
        return ServerCall.get("api/account?checkUser&phone=" + ServerCall.encode(phone),
                ServerCall.base(CheckUserExist.class));
    }
}
