/*
 * Posts a feedback message and contact as form fields to api/feedback; the reply is a plain Base,
 * so callers can check only its code and success flag.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 发送意见反馈，同老版 api/feedback
 */
public class FeedbackSender {

    public static Observable<Base> send(String message, String contact) {
        return ServerCall.post("api/feedback", new FormBody.Builder()
                .add("message", message)
                .add("contact", contact)
                .build(), ServerCall.base(null));
    }
}
