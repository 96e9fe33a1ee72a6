/*
 * Creates a WeChat top-up order by posting the amount string unchanged as amount, the same field
 * the Alipay order uses, and parses the reply as Base<WXPay>.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.WXPay;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 微信充值下单
 */
public class WeixinPayApi {

    public static Observable<Base<WXPay>> createOrder(String amount) {
        return ServerCall.post("api/pay/weixin",
                new FormBody.Builder().add("amount", amount).build(), ServerCall.base(WXPay.class));
    }
}
