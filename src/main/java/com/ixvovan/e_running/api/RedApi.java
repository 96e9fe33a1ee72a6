/*
 * Red-packet calls that both identify the user by id. checkQualification sends it in the query of
 * a GET, and receive sends it as a form field of a POST.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.RedQualification;
import com.ixvovan.e_running.entity.RedReceive;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 红包资格：stcode 200 为有红包可领；领红包：stcode 200 为已领到
 */
public class RedApi {

    public static Observable<Base<RedQualification>> checkQualification(int userId) {
        return ServerCall.get("api/red/qualification?userId=" + userId, ServerCall.base(RedQualification.class));
    }

    /**
     * userId is turned into a decimal string for the form, so user 42 is sent as "42".
     */
    public static Observable<Base<RedReceive>> receive(int userId) {
        return ServerCall.post("api/red", new FormBody.Builder()
                .add("userId", String.valueOf(userId))
                .build(), ServerCall.base(RedReceive.class));
    }
}
