package com.ixvovan.e_running.event;

/**
 * Boarding by scanning the ride bar code.
 */
public class BarCodeGetOnEvent {
    private final GetOnEvent getOnEvent;

    public BarCodeGetOnEvent(GetOnEvent getOnEvent) {
        this.getOnEvent = getOnEvent;
    }

    public GetOnEvent getGetOnEvent() {
        return getOnEvent;
    }
}
