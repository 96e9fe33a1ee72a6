/*
 * Holds the signed Alipay recharge order string from the server.
 */
package com.ixvovan.e_running.entity;

/**
 * 支付宝充值订单（已签名的订单串）
 */
public class AliPay {
    private String aliPayDetail;

    public String getAliPayDetail() {
        return aliPayDetail;
    }
}
