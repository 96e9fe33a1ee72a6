/*
 * Sends one NextBus to BusStopActivity as the "next_bus" extra. Call setNextBus before open, or
 * the extra is null.
 */
package com.ixvovan.e_running.ui.nextbus.stop;

import android.content.Context;
import android.content.Intent;

import com.ixvovan.e_running.entity.NextBus;

/**
 * Opens the stops of a line in BusStopActivity (extra "next_bus").
 */
public class BusStopNavigator {
    private final Context context;
    private NextBus nextBus;

    public BusStopNavigator(Context context) {
        this.context = context;
    }

    /**
     * Returns this so it can be chained into open().
     */
    public BusStopNavigator setNextBus(NextBus nextBus) {
        this.nextBus = nextBus;
        return this;
    }

    public void open() {
        Intent intent = new Intent(context, BusStopActivity.class);
        // The key must match the one BusStopActivity reads.
        intent.putExtra("next_bus", nextBus);
        context.startActivity(intent);
    }
}
