/*
 * Wraps the server's answer to whether a phone number is registered, as the raw string held in
 * result.
 */
package com.ixvovan.e_running.entity;

/**
 * 手机号是否已注册："1" 已注册，"0" 未注册
 */
public class CheckUserExist {
    private String result;

    public String getResult() {
        return result;
    }
}
