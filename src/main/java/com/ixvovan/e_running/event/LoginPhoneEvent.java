package com.ixvovan.e_running.event;

/**
 * A phone number was verified and logged in (registration or account linking): the login steps
 * close.
 */
public class LoginPhoneEvent {
    private final String phone;

    public LoginPhoneEvent(String phone) {
        this.phone = phone;
    }
}
