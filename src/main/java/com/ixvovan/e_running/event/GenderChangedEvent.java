package com.ixvovan.e_running.event;

/**
 * The user's gender changed (1 male, 2 female).
 */
public class GenderChangedEvent {
    private final int gender;

    public GenderChangedEvent(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }
}
