/*
 * Pairs an event string with a long timestamp and has no behaviour.
 */
package com.ixvovan.e_running.bean;

public class EventBean {
    public String event;
    public long timestamp;
}
