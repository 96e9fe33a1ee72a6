/*
 * Receives an authorization intent, hands it to AuthHelper with this activity as the callback, and
 * closes itself; a returned authorization code is forwarded to PrepareLoginActivity.
 */
package com.ixvovan.e_running.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.util.AuthHelper;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.login.PrepareLoginActivity;

public class WXEntryActivity extends BaseActivity implements AuthHelper.AuthCallback {

    @Override
    public void onError() {
        showToast(R.string.unknown_error);
    }

    @Override
    public void onAuthCancel() {

    }

    @Override
    public void onAuthResult(BaseResp resp) {
        Intent intent = new Intent(this, PrepareLoginActivity.class);
        // The cast requires every response reaching this callback to be a SendAuth.Resp; the code
        // travels under the "weixin_code" extra key.
        intent.putExtra("weixin_code", ((SendAuth.Resp) resp).code);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthHelper.handleIntent(this, getIntent(), this);
        // Finishing right after the hand-off keeps this activity from staying on screen.
        finish();
    }

    @Override
    public void onPayFailure()
    {
    }

    @Override
    public void onPayCancel() {

    }

    @Override
    public void onAuthSuccess() {

    }

    @Override
    public void onLoginCancel() {

    }
}
