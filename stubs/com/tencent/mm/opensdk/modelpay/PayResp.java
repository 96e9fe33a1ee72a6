/*
 * Replaces WeChat's OpenSDK (com.tencent.mm.opensdk), which can't answer here (no WeChat app): the pay
 * answer, the members util.AuthHelper and wxapi.WXPayEntryActivity use.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    /** PayReq.extData */
    public String extData;
}
