package com.ixvovan.e_running.event;

/**
 * Someone logged in with a password or a code: the login steps close.
 */
public class LoginEvent {
}
