package com.ixvovan.e_running.entity;

/**
 * 支付宝登录第二步结果（同 WXLogin2）
 */
public class AlipayLogin2 {
    private int tcode;
    private String openid;
    private String asstoken;
    private Login loginResult;

    public int getTcode() {
        return tcode;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAsstoken() {
        return asstoken;
    }

    public Login getLoginResult() {
        return loginResult;
    }
}
