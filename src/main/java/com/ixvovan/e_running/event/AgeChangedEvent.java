/*
 * Carries the new age as an immutable value for whoever listens for age changes.
 */
package com.ixvovan.e_running.event;

/**
 * The user's age changed.
 */
public class AgeChangedEvent {
    private final int age;

    public AgeChangedEvent(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }
}
