/*
 * Fetches the logged-in user's profile with a GET on api/account/, parsed as Base<User>.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.User;

import rx.Observable;

/**
 * 当前用户信息
 */
public class UserApi {

    public static Observable<Base<User>> getUser() {
        return ServerCall.get("api/account/", ServerCall.base(User.class));
    }
}
