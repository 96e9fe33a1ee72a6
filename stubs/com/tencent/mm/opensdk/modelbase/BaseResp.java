/*
 * Replaces WeChat's OpenSDK (com.tencent.mm.opensdk), which can't answer here (no WeChat app): BaseResp, the
 * members util.AuthHelper uses. WeChat itself stands in from openapi.WXAPIFactory.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
