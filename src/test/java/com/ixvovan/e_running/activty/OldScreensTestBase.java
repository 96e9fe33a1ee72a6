package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixvovan.e_running.bean.UserInfoJson;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.ui.ScreenTestBase;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.EncodedUtils;

import org.junit.Before;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older screens against the server stand-in. Their calls answer on OkHttp's threads and come back
 * through the main looper, so the tests run the looper until what they wait for has happened.
 */
public abstract class OldScreensTestBase extends ScreenTestBase {

    /** The older screens keep the user in the prefs file "config"; each test starts without one. */
    @Before
    public void clearCache() {
        CacheUtils.getPreferences().edit().clear().commit();
    }

    /** Runs the main looper until done holds (20 s at most). */
    static void until(Callable<Boolean> done) throws Exception {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            looper.poll(100);
            looper.idle();
        }
    }

    /** The seed account logged in, its token and id cached as the old login screen caches them. */
    static void logIn() throws Exception {
        Request request = MyokHttp.getRequest(new FormBody.Builder().add("phone", SEED_PHONE)
                .add("password", EncodedUtils.MD5(SEED_PASSWORD)).build(), MyokHttp.LOGIN);
        try (Response response = MyokHttp.getOkhttp().newCall(request).execute()) {
            UserInfoJson json = new Gson().fromJson(response.body().string(), UserInfoJson.class);
            CacheUtils.saveAuthorizationId(json.data.authorizationId);
            CacheUtils.saveId(json.data.user.id);
        }
    }

    /** A new account (code login), its token, id, phone and name cached as the old login screen caches them. */
    static String signUpCached() throws Exception {
        String phone = newPhone();
        Request request = new Request.Builder().url(MyokHttp.HTTP_URL + "api/account?codeLogin")
                .post(new FormBody.Builder().add("phone", phone).build()).build();
        try (Response response = MyokHttp.getOkhttp().newCall(request).execute()) {
            UserInfoJson json = new Gson().fromJson(response.body().string(), UserInfoJson.class);
            CacheUtils.saveAuthorizationId(json.data.authorizationId);
            CacheUtils.saveId(json.data.user.id);
            CacheUtils.saveAccount(json.data.user.phone, json.data.user.name);
        }
        return phone;
    }

    /** A GET the app's way (token in the header authorization); the reply's body. */
    static String get(String url) throws Exception {
        Request request = new Request.Builder().url(url)
                .addHeader("authorization", CacheUtils.getString("authorizationId")).build();
        try (Response response = MyokHttp.getOkhttp().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The class name of the screen the activity started last, or null. */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
