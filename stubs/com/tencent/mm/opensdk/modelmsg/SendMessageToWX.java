/*
 * Replaces WeChat's OpenSDK (com.tencent.mm.opensdk), which can't answer here (no WeChat app): the share
 * request and answer, the members util.AuthHelper uses.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** a chat */
        public static final int WXSceneSession = 0;
        /** Moments */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
