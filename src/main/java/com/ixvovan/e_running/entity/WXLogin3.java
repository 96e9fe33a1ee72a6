/*
 * Holds a tcode and a nested Login result, both exposed only through getters.
 */
package com.ixvovan.e_running.entity;

/**
 * 微信登陆回调第三步结果
 */
public class WXLogin3 {
    private int tcode;
    private Login loginResult;

    public int getTcode() {
        return tcode;
    }

    public Login getLoginResult() {
        return loginResult;
    }
}
