package com.ixvovan.e_running.event;

/**
 * The trip's bus line has no stops.
 */
public class NoBusLineEvent {
}
