package com.ixvovan.e_running.event;

/**
 * A keyword was added to the search history.
 */
public class SearchHistoryEvent {
}
