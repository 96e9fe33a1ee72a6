/*
 * Wraps a server reply: code and success give the outcome, message its text, timestamp a time, and
 * data the payload typed by T.
 */
package com.ixvovan.e_running.entity;

/**
 * 服务器统一返回：code 200 为成功（401 未登录），data 为内容
 */
public class Base<T> {
    private int code;
    private boolean success;
    private String message;
    private long timestamp;
    private T data;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getData() {
        return data;
    }
}
