/*
 * Carries the new name as an immutable value for whoever listens for name changes.
 */
package com.ixvovan.e_running.event;

/**
 * The user's name changed.
 */
public class NameChangedEvent {
    private final String name;

    public NameChangedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
