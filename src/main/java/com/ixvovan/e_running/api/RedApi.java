package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.RedQualification;

import rx.Observable;

/**
 * 红包资格：stcode 200 为有红包可领
 */
public class RedApi {

    public static Observable<Base<RedQualification>> checkQualification(int userId) {
        return ServerCall.get("api/red/qualification?userId=" + userId, ServerCall.base(RedQualification.class));
    }
}
