package com.ixvovan.e_running.manager;

import android.content.Context;

import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.event.GetOnEvent;
import com.ixvovan.e_running.event.RemindEvent;
import com.ixvovan.e_running.service.CoreService;

import java.util.ArrayList;
import java.util.List;

/**
 * The ride in the main process: starts and stops it in the ride service (process ":core") and hands
 * the stations it reports (through RideReceiver) to the registered listeners.
 */
public class TripEvents {

    public interface TripListener {
        void onBusLineLoaded(String busLine, String startStation, String endStation, List<Busstop> stations,
                             int getOnPosition, int stationPosition);
    }

    private static final List<TripListener> listeners = new ArrayList<>();

    public static void register(TripListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(TripListener listener) {
        listeners.remove(listener);
    }

    public static void startTrip(Context context, List<Busstop> busstops, GetOnEvent event, int userId, String token) {
        CoreService.startRide(context, new ArrayList<>(busstops), event, token, UserSession.getUser());
    }

    public static void endTrip(Context context) {
        CoreService.stopRide(context);
    }

    /**
     * Restarts a kept stop reminder: remind when the bus is its remind position (a number of stops)
     * before its station.
     */
    public static void resume(Context context, RemindEvent event) {
        CoreService.remindAtStep(context, event);
    }

    public static void updateBusStation(String busLine, String startStation, String endStation,
                                        ArrayList<Busstop> busstops, int getOnPosition, int stationPosition) {
        for (TripListener listener : new ArrayList<>(listeners)) {
            listener.onBusLineLoaded(busLine, startStation, endStation, busstops, getOnPosition, stationPosition);
        }
    }
}
