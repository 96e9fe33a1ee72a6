/*
 * Holds tcode, openid, asstoken and a nested Login result. It has getters only and no constructor,
 * so values are not set through this class.
 */
package com.ixvovan.e_running.entity;

/**
 * 微信登陆回调第二步结果
 */
public class WXLogin2 {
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
