/*
 * Creates an Alipay top-up order by posting the amount string unchanged as the form field amount;
 * the reply is parsed as Base<AliPay>.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.AliPay;
import com.ixvovan.e_running.entity.Base;

import okhttp3.FormBody;
import rx.Observable;

/**
 * 支付宝充值下单
 */
public class AliPayApi {

    public static Observable<Base<AliPay>> createOrder(String amount) {
        return ServerCall.post("api/pay/alipay",
                new FormBody.Builder().add("amount", amount).build(), ServerCall.base(AliPay.class));
    }
}
