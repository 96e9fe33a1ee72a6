package com.ixvovan.e_running.event;

/**
 * A news push was stored: the message list reloads.
 */
public class MessageAddedEvent {
}
