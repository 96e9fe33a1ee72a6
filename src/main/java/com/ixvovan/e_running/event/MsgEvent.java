package com.ixvovan.e_running.event;

/**
 * A text message pushed to the user (push event "msg").
 */
public class MsgEvent {
    private final String message;

    public MsgEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
