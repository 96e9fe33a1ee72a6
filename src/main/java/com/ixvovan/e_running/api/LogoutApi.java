/*
 * Logout that fires at once: the request is cached and subscribed inside logout, so it runs once
 * whether or not the caller subscribes.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;

import okhttp3.FormBody;
import rx.Observable;
import rx.functions.Actions;

/**
 * 退出登录：调用即发送（token 在调用时读取，之后可清空会话）
 */
public class LogoutApi {

    /**
     * @return 已发送的请求，可不理会
     */
    public static Observable<Base> logout() {
        Observable<Base> call = ServerCall.<Base>post("api/account?logout", new FormBody.Builder().build(),
                ServerCall.base(null)).cache();
        // The empty error action swallows failures, so a failed logout raises no unhandled-error
        // exception.
        call.subscribe(Actions.empty(), Actions.<Throwable>toAction1(Actions.empty()));
        return call;
    }
}
