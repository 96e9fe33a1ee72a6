package com.ixvovan.e_running.event;

/**
 * The user's avatar changed (the session holds the new one).
 */
public class AvatarChangedEvent {
}
