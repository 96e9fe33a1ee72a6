/*
 * A single feedback message and who sent it, with a no-argument constructor and setters so it can
 * be built empty and filled field by field.
 */
package com.ixvovan.e_running.entity;

/**
 * 一条反馈：type 0 为自己发的，1 为客服回复
 */
public class FeedbackContent {
    private int type;
    private String message;

    public FeedbackContent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
