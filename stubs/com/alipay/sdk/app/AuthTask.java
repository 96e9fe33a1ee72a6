/*
 * Replaces Alipay's SDK (com.alipay.sdk.app.AuthTask), which can't answer here (authV2 answers 4000 without
 * Alipay's app): the members ui.login.PrepareLoginActivity calls. Sign-in is answered as a user who approved:
 * resultStatus 9000, result_code 200 and an auth_code, the same for one install, that the server stand-in
 * trades for an Alipay user.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {
    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Signs in with the signed auth request (run off the main thread, as Alipay's blocks).
     *
     * @return resultStatus, result (success, auth_code, result_code joined by '&') and memo, as Alipay's
     */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        SharedPreferences prefs = activity.getSharedPreferences("alipay_stand_in", Context.MODE_PRIVATE);
        String authCode = prefs.getString("auth_code", null);
        if (authCode == null) {
            authCode = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("auth_code", authCode).apply();
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&auth_code=" + authCode + "&result_code=200");
        result.put("memo", "");
        return result;
    }
}
