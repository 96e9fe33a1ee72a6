package com.ixvovan.e_running.event;

/**
 * The trip's bus line could not be loaded.
 */
public class SearchBusLineFailedEvent {
}
