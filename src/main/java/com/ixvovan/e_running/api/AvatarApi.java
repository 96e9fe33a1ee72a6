/*
 * Changes profile fields by posting one form field at a time to api/account/: age and gender as
 * decimal strings, the name as given, and the avatar as the Base64 text of an image file.
 */
package com.ixvovan.e_running.api;

import android.util.Base64;

import com.ixvovan.e_running.entity.Base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 修改个人信息（年龄、性别、昵称）和上传头像，同老版 api/account/ 的修改接口
 */
public class AvatarApi {

    public static Observable<Base> modifyAge(int age) {
        return modify("age", String.valueOf(age));
    }

    /**
     * @param gender 1 男，2 女
     */
    public static Observable<Base> modifyGender(int gender) {
        return modify("gender", String.valueOf(gender));
    }

    public static Observable<Base> modifyName(String name) {
        return modify("name", name);
    }

    /**
     * 头像文件以 Base64 上传（文件在 io 线程读取），结果在主线程
     */
    public static Observable<Base> upload(final File file) {
        // The file is read only on subscription, on Schedulers.io(); a missing or unreadable file
        // ends the Observable with onError before any request is sent.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // NO_WRAP keeps the text on one line for the form field; the text is about 4/3 the
                // size of the file, so a 3000-byte image becomes 4000 characters.
                return Base64.encodeToString(read(file), Base64.NO_WRAP);
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Base>>() {
            @Override
            public Observable<Base> call(String avatar) {
                // flatMap chains the POST after the encoding step; modify runs on io and delivers
                // its result on the main thread.
                return modify("avatar", avatar);
            }
        });
    }

    private static Observable<Base> modify(String key, String value) {
        return ServerCall.post("api/account/", new FormBody.Builder().add(key, value).build(), ServerCall.base(null));
    }

    private static byte[] read(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file and never 0 for this non-empty buffer, so the
            // > 0 test stops exactly at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closed in finally so that the file handle is released even when reading throws.
            in.close();
        }
    }
}
