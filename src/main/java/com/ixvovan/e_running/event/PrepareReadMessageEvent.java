package com.ixvovan.e_running.event;

/**
 * The message list is about to open: the unread dot goes.
 */
public class PrepareReadMessageEvent {
}
