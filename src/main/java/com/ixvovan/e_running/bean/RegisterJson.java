/*
 * Gson target for the common reply fields; the getters return code and success unchanged.
 */
package com.ixvovan.e_running.bean;

/**
 * 服务器的通用应答：code、success、message
 */
public class RegisterJson {
    public int code;
    public boolean success;
    public String message;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }
}
