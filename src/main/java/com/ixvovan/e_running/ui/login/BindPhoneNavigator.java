/*
 * Gathers a sign-in type and three strings, then passes them as extras to start the phone check
 * screen. The order of use is construct, then setParams, then start; without setParams the three
 * string extras are sent as null.
 */
package com.ixvovan.e_running.ui.login;

import android.content.Context;
import android.content.Intent;

/**
 * Opens ValidateRelationPhoneActivity, which checks the phone by SMS and links it to the WeChat
 * (1) or Alipay (2) sign-in.
 */
public class BindPhoneNavigator {

    private final Context context;
    private final int loginType;
    private String phone;
    private String token;
    private String openId;

    public BindPhoneNavigator(Context context, int loginType) {
        this.context = context;
        this.loginType = loginType;
    }

    /**
     * Returns this so it can be chained straight into start().
     */
    public BindPhoneNavigator setParams(String phone, String token, String openId) {
        this.phone = phone;
        this.token = token;
        this.openId = openId;
        return this;
    }

    public void start() {
        Intent intent = new Intent(context, ValidateRelationPhoneActivity.class);
        intent.putExtra("login_type", loginType);
        intent.putExtra("phone", phone);
        intent.putExtra("token", token);
        // The key is used as spelled; the receiving screen must read exactly the same string.
        intent.putExtra("opne_id", openId);
        context.startActivity(intent);
    }
}
