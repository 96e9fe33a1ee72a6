/*
 * Builds each API request at the moment the api method is called, with platform and version
 * headers and the current token, and runs it lazily. Subscribing performs the blocking OkHttp call
 * on an io thread, parses the body with Gson into the requested type, and delivers the result on
 * the main thread. Every api class goes through get, post or call, and base chooses the type to
 * parse into.
 */
package com.ixvovan.e_running.api;

import com.google.gson.reflect.TypeToken;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.EncodedUtils;
import com.ixvovan.e_running.util.JsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * api 包共用的一次服务器调用：请求带上 token（请求头 authorization），在 io 线程执行，
 * 回复用 Gson 解析成 Base，在主线程交给调用者（调用者直接操作界面）。
 */
final class ServerCall {

    private ServerCall() {
    }

    /** Base&lt;data&gt; 的类型；data 为 null 时是不带数据的 Base */
    static Type base(Class<?> data) {
        // For example, base(Login.class) gives Base<Login>, so Gson fills data as a Login;
        // base(null) parses only the common fields.
        return data == null ? Base.class : TypeToken.getParameterized(Base.class, data).getType();
    }

    static <T> Observable<T> get(String path, Type type) {
        // The token is read here, while the request is built, not when it is subscribed.
        return call(path, null, type, UserSession.getToken());
    }

    static <T> Observable<T> post(String path, RequestBody body, Type type) {
        return call(path, body, type, UserSession.getToken());
    }

    /**
     * @param path  HTTP_URL 之后的路径
     * @param body  null 为 GET
     * @param token 登录 token，调用时读取；null 则不带
     */
    static <T> Observable<T> call(String path, RequestBody body, final Type type, String token) {
        Request.Builder builder = new Request.Builder()
                .url(MyokHttp.HTTP_URL + path)
                .addHeader("platform", "android")
                .addHeader("version", "1.0");
        // Without a token the header is left out rather than sent empty.
        if (token != null) {
            builder.addHeader("authorization", token);
        }
        if (body != null) {
            // Without a body the builder keeps its default method, GET.
            builder.post(body);
        }
        final Request request = builder.build();
        // fromCallable is lazy: no request goes out until subscription, and each new subscriber
        // sends its own request.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Response response = MyokHttp.getOkhttp().newCall(request).execute();
                try {
                    T result = JsonUtil.fromJson(response.body().string(), type);
                    // A reply that parses to null fails the Observable, with the HTTP status and
                    // URL in the message.
                    if (result == null) {
                        throw new IOException("bad reply " + response.code() + " from " + request.url());
                    }
                    return result;
                } finally {
                    // Closed in finally so that the connection is freed even when reading or
                    // parsing throws.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 查询参数编码 */
    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** 密码以 MD5（32 位小写十六进制）发送，与老版登录、注册相同 */
    static String md5(String text) {
        try {
            return EncodedUtils.MD5(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
