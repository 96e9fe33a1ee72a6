package com.ixvovan.e_running.ui.nextbus.stop;

import com.ixvovan.e_running.entity.Busstop;

/**
 * One row of BusStopActivity: a stop of the line, made by StopListBuilder.
 */
class BusStopItem {
    private final Busstop busStop;
    private final boolean userPosition;
    /** a bus is at this stop */
    boolean hasBus;
    /** that bus is the nearest one coming to the user */
    boolean nearest;
    /** metres from the bus here to the user; -1 when unknown or the bus has passed the user */
    float distance = -1;
    /** stops from here to the user's stop */
    int order;

    BusStopItem(Busstop busStop, boolean userPosition) {
        this.busStop = busStop;
        this.userPosition = userPosition;
    }

    Busstop getBusStop() {
        return busStop;
    }

    boolean isUserPosition() {
        return userPosition;
    }

    boolean hasBus() {
        return hasBus;
    }

    boolean isNearest() {
        return nearest;
    }

    float getDistance() {
        return distance;
    }

    int getOrder() {
        return order;
    }
}
