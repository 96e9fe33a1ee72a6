/*
 * Replaces WeChat's OpenSDK (com.tencent.mm.opensdk), which can't answer here (no WeChat app): the sign-in
 * request and answer, the members util.AuthHelper and wxapi.WXEntryActivity use.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** the sign-in code the app's server trades for the WeChat user */
        public String code;
    }
}
