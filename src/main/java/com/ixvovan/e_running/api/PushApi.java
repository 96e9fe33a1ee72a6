/*
 * Sends the push registration id to the server as the form field pushId; an empty id is posted as
 * it is.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 上传推送注册 id
 */
public class PushApi {

    public static Observable<Base> registerPush(String pushId) {
        return ServerCall.post("api/push", new FormBody.Builder().add("pushId", pushId).build(), ServerCall.base(null));
    }
}
