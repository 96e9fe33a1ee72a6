package com.ixvovan.e_running.event;

/**
 * The red packet window closed.
 */
public class RedCloseEvent {
}
