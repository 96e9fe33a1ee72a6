package com.ixvovan.e_running.entity;

/**
 * 支付宝登录第三步（绑定手机）结果
 */
public class AlipayLogin3 {
    private int tcode;
    private Login loginResult;

    public int getTcode() {
        return tcode;
    }

    public Login getLoginResult() {
        return loginResult;
    }
}
