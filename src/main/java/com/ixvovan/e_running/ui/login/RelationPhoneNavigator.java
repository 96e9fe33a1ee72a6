package com.ixvovan.e_running.ui.login;

import android.content.Context;
import android.content.Intent;

/**
 * Opens RelationPhoneActivity for a WeChat (1) or Alipay (2) sign-in that has no phone linked yet.
 */
public class RelationPhoneNavigator {

    private final Context context;
    private final int loginType;
    private String token;
    private String openId;

    public RelationPhoneNavigator(Context context, int loginType) {
        this.context = context;
        this.loginType = loginType;
    }

    /**
     * @param token  the server's asstoken for the pending sign-in
     * @param openId the WeChat or Alipay account's id
     */
    public RelationPhoneNavigator setAuth(String token, String openId) {
        this.token = token;
        this.openId = openId;
        return this;
    }

    public void start() {
        Intent intent = new Intent(context, RelationPhoneActivity.class);
        intent.putExtra("login_type", loginType);
        intent.putExtra("token", token);
        intent.putExtra("opne_id", openId);
        context.startActivity(intent);
    }
}
