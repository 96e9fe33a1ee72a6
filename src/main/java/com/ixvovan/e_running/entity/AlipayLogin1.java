/*
 * The reply to the first Alipay login step: a tcode and the authorization sign.
 */
package com.ixvovan.e_running.entity;

/**
 * 支付宝登录第一步：授权签名
 */
public class AlipayLogin1 {
    private int tcode;
    private String sign;

    public int getTcode() {
        return tcode;
    }

    public String getSign() {
        return sign;
    }
}
