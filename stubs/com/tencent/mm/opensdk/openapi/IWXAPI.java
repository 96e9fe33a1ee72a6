/*
 * Replaces WeChat's OpenSDK (com.tencent.mm.opensdk), which can't answer here (no WeChat app): the API
 * object, the members util.AuthHelper and wxapi.WXPayEntryActivity use. WXAPIFactory makes it.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to WeChat; its answer comes to the app's wxapi activities. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent it started a wxapi activity with; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
