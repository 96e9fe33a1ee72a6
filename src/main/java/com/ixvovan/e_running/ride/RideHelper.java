package com.ixvovan.e_running.ride;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.GetOnEvent;
import com.ixvovan.e_running.location.LocationHelper;

import java.util.ArrayList;

/**
 * The ride in the ride service (process ":core"). It follows the device's fix along the line's points
 * (stations and track points), forward only from the boarding station, and after each fix broadcasts
 * NOTIFY_BUS_STATION to reciver.RideReceiver: the point reached and, while the reminder's condition holds,
 * the stop number of the station to remind of (else -1). The reminder is for the trip's end station, 3
 * stations before it, until remindAtStep or remindAtDistance sets another.
 */
public class RideHelper implements LocationHelper.LocationCallback {

    public static final String ACTION_NOTIFY_BUS_STATION = "com.ixvovan.e_running.intent.action.NOTIFY_BUS_STATION";
    /** time from one fix to the next, ms */
    public static final long LOCATE_INTERVAL = 10000;
    private static final int DEFAULT_REMIND_STEPS = 3;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            locationHelper.startLocation();
        }
    };
    private LocationHelper locationHelper;

    private GetOnEvent event;
    private ArrayList<Busstop> busstops;
    private int getOnPosition;
    private int stationPosition;

    private String remindBusline;
    private String remindStation;
    /** stations before the remind station; -1 when reminding by distance */
    private int remindSteps;
    /** metres from the remind station; -1 when reminding by stations */
    private double remindDistance;

    public RideHelper(Context context) {
        this.context = context;
    }

    public void startRide(GetOnEvent event, ArrayList<Busstop> busstops, String token, User user) {
        stopRide();
        this.event = event;
        this.busstops = busstops;
        getOnPosition = Math.max(0, positionOf(event.getStartStation()));
        stationPosition = getOnPosition;
        remindAtStep(event.getBusLine(), event.getEndStation(), DEFAULT_REMIND_STEPS);
        locationHelper = new LocationHelper(context);
        locationHelper.setLocationCallback(this);
        locationHelper.startLocation();
    }

    public void stopRide() {
        handler.removeCallbacks(locate);
        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }
        event = null;
        busstops = null;
    }

    public void remindAtDistance(String busline, String station, double distance) {
        remindBusline = busline;
        remindStation = station;
        remindSteps = -1;
        remindDistance = distance;
    }

    public void remindAtStep(String busline, String station, int steps) {
        remindBusline = busline;
        remindStation = station;
        remindSteps = steps;
        remindDistance = -1;
    }

    public void destroy() {
        stopRide();
    }

    @Override
    public void onLocated(String city, String cityCode, double lat, double lng) {
        int position = stationPosition;
        float nearest = Float.MAX_VALUE;
        for (int i = stationPosition; i < busstops.size(); i++) {
            float distance = distance(lat, lng, busstops.get(i));
            if (distance < nearest) {
                nearest = distance;
                position = i;
            }
        }
        stationPosition = position;

        double remindStindex = -1;
        int target = TextUtils.equals(remindBusline, event.getBusLine()) ? positionOf(remindStation) : -1;
        if (target >= position) {
            boolean remind = remindSteps >= 0 ? stationsBetween(position, target) <= remindSteps
                    : distance(lat, lng, busstops.get(target)) <= remindDistance;
            if (remind) {
                remindStindex = busstops.get(target).getStindex();
            }
        }

        Intent intent = new Intent(ACTION_NOTIFY_BUS_STATION);
        intent.setPackage(context.getPackageName());
        intent.putParcelableArrayListExtra("notify_busstops", busstops);
        intent.putExtra("notify_remind_bus_line", event.getBusLine());
        intent.putExtra("notify_start_station", event.getStartStation());
        intent.putExtra("notify_end_station", event.getEndStation());
        intent.putExtra("notify_geton_position", getOnPosition);
        intent.putExtra("notify_bus_station_position", stationPosition);
        intent.putExtra("notify_remind_stindex", remindStindex);
        context.sendBroadcast(intent);

        handler.postDelayed(locate, LOCATE_INTERVAL);
    }

    @Override
    public void onLocationFailed() {
        handler.postDelayed(locate, LOCATE_INTERVAL);
    }

    /** the first station (not a track point) of that name, or -1 */
    private int positionOf(String name) {
        for (int i = 0; i < busstops.size(); i++) {
            Busstop stop = busstops.get(i);
            if (stop.getIdentify() != 4 && TextUtils.equals(name, stop.getName())) {
                return i;
            }
        }
        return -1;
    }

    /** stations (track points left out) after from, up to and with to */
    private int stationsBetween(int from, int to) {
        int count = 0;
        for (int i = from + 1; i <= to; i++) {
            if (busstops.get(i).getIdentify() != 4) {
                count++;
            }
        }
        return count;
    }

    private static float distance(double lat, double lng, Busstop stop) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lng, stop.getLat(), stop.getLng(), result);
        return result[0];
    }
}
