package com.ixvovan.e_running.event;

/**
 * A news push arrived (posted sticky): the unread dot shows.
 */
public class NewMessageEvent {
}
