/*
 * Replaces WeChat's OpenSDK (com.tencent.mm.opensdk), which can't answer here (no WeChat app): a shared web
 * page, the members util.AuthHelper uses.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
