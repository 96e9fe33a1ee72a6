package com.ixvovan.e_running.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvovan.e_running.util.AuthHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers its pay answer to this exact class in the wxapi package. The answer goes on, in the
 * same intent, to the screen named in PayResp.extData (AuthHelper.sendWeixinPayRequest), which reads
 * it in onNewIntent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AuthHelper.WEIXIN_APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp && ((PayResp) resp).extData != null) {
            Intent intent = new Intent(getIntent());
            intent.setClassName(this, ((PayResp) resp).extData);
            startActivity(intent);
        }
    }
}
