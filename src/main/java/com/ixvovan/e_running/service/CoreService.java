/*
 * Runs the ride workflow in a background service that keeps itself in the foreground and sets a
 * repeating wake-up alarm. Callers use the static startRide, stopRide, remindAtDistance and
 * remindAtStep methods. Each packs its arguments into a Bundle tagged with a numeric ride_event
 * code and sends it through dispatchRideEvent as a start-service intent of type 1. onStartCommand
 * unpacks that bundle, and handleRideEvent routes it by code to a handler. Each handler forwards
 * to one lazily created RideHelper that lives until onDestroy.
 */
package com.ixvovan.e_running.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvovan.e_running.ride.RideHelper;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.GetOnEvent;
import com.ixvovan.e_running.event.RemindEvent;
import com.ixvovan.e_running.util.ContextUtils;
import com.ixvovan.e_running.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 核心业务后台服务
 */

public class CoreService extends Service {

    private static final String TAG = CoreService.class.getSimpleName();


    /**
     * Also acts as a first-run flag: onStartCommand does its foreground and alarm setup only while
     * this is null, so that setup runs once per service instance.
     */
    private AlarmManager alarmManager;

    /**
     * Shared by all ride handlers; created on first use by ensureHelper and released in onDestroy.
     */
    private RideHelper rideHelper;

    /**
     * Sends ride_event code 1 with the boarding event, stop list, token and user. The list is cast
     * to ArrayList because Bundle stores parcelable lists only as that type, so callers must pass
     * an ArrayList.
     */
    public static void startRide(Context context, List<Busstop> buslineData, GetOnEvent event, String token, User user){
        Bundle bundle = new Bundle();
        bundle.putInt("ride_event", 1);
        bundle.putParcelable("ride_geton_event", event);
        bundle.putParcelableArrayList("ride_busline_item", (ArrayList<Busstop>) buslineData);
        bundle.putString("ride_token", token);
        bundle.putParcelable("ride_user", user);

        dispatchRideEvent(context, bundle);
    }

    /**
     * Sends ride_event code 3, which carries no other data.
     */
    public static void stopRide(Context context){
        Bundle bundle = new Bundle();
        bundle.putInt("ride_event", 3);

        dispatchRideEvent(context, bundle);
    }


    /**
     * Sends ride_event code 4; RideHelper receives the remind position as a double.
     */
    public static void remindAtDistance(Context context, RemindEvent remindEvent){
        Bundle bundle = new Bundle();
        bundle.putInt("ride_event", 4);
        bundle.putString("ride_busline", remindEvent.getBuslineName());
        bundle.putString("ride_station_name", remindEvent.getStationName());
        bundle.putDouble("ride_remind_position", remindEvent.getRemindPosition());

        dispatchRideEvent(context, bundle);
    }

    /**
     * Sends ride_event code 5 with the same three keys as remindAtDistance; the position is still
     * stored as a double, and handleRemindInt narrows it.
     */
    public static void remindAtStep(Context context, RemindEvent remindEvent){
        Bundle bundle = new Bundle();
        bundle.putInt("ride_event", 5);
        bundle.putString("ride_busline", remindEvent.getBuslineName());
        bundle.putString("ride_station_name", remindEvent.getStationName());
        bundle.putDouble("ride_remind_position", remindEvent.getRemindPosition());

        dispatchRideEvent(context, bundle);
    }

    /**
     * Checks for a running process with the name given below. When none is found, it first starts
     * the service with a bare intent; that intent's type defaults to 0, so it only triggers the
     * one-time setup in onStartCommand. The second intent then carries type 1 and the event bundle
     * under ride_data.
     */
    private static void dispatchRideEvent(Context context, @NonNull Bundle bundle) {
        boolean isCoreServiceLive = ContextUtils.isProcessRunning(context, "com.ixvovan.e_running:core");

        LogUtils.log(TAG, "core service running state: " + isCoreServiceLive);

        if (!isCoreServiceLive){
            context.startService(new Intent(context, CoreService.class));
        }

        Intent intent = new Intent(context, CoreService.class);

        intent.putExtra("type", 1);
        intent.putExtra("ride_data", bundle);

        context.startService(intent);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Runs the one-time setup, then handles any ride payload; intents with a type other than 1 do
     * nothing beyond that setup.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system may recreate the service after killing it and pass a null
        // intent, hence the null check below.
        int keepLive = START_STICKY;

        // Both branches put this service in the foreground with id 101; from API level 18 on, the
        // branch also starts InnerService first.
        if (alarmManager == null){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startForeground(101, new Notification());
            } else {
                startService(new Intent(this, InnerService.class));
                startForeground(101, new Notification());
            }

            // Repeating wake-up broadcast, about every five minutes
            alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent();
            alarmIntent.setAction("com.ixvovan.e_running.reciver.wake");
            // Request code 100 with FLAG_UPDATE_CURRENT means a later run of this setup gets the
            // same PendingIntent back with its extras updated, rather than a second one.
            PendingIntent sender = PendingIntent.getBroadcast(this, 100,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The first broadcast is due at once, because the trigger time is the current
            // wall-clock time; RTC_WAKEUP wakes the device for each broadcast.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 300000L, sender);

        }

        if(intent != null){
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 1: {
                    LogUtils.log(TAG, "ride");
                    Bundle bundle = intent.getParcelableExtra("ride_data");
                    handleRideEvent(bundle);
                    break;
                }
            }
        }

        return keepLive;
    }

    /**
     * Expects the non-null bundle built by one of the static senders. Codes 1, 3, 4 and 5 are
     * handled; any other code is ignored.
     */
    private void handleRideEvent(Bundle bundle){
        int rideEvent = bundle.getInt("ride_event");

        switch (rideEvent){
            case 1:
                handleGetOn(bundle);
                break;

            case 4:
                handleRemindDouble(bundle);
                break;

            case 5:
                handleRemindInt(bundle);
                break;

            case 3:
                handleStop();
                break;
        }
    }


    /**
     * Unpacks the four values that startRide stored and hands them on to RideHelper.startRide.
     */
    private void handleGetOn(Bundle bundle){
        GetOnEvent event = bundle.getParcelable("ride_geton_event");
        ArrayList<Busstop> data = bundle.getParcelableArrayList("ride_busline_item");
        String token = bundle.getString("ride_token");
        User user = bundle.getParcelable("ride_user");

        ensureHelper();

        rideHelper.startRide(event, data, token, user);
    }

    private void handleStop(){
        ensureHelper();

        rideHelper.stopRide();
    }

    private void handleRemindDouble(Bundle bundle){
        String buslineName = bundle.getString("ride_busline");
        String stationName = bundle.getString("ride_station_name");
        double value = bundle.getDouble("ride_remind_position");

        ensureHelper();

        rideHelper.remindAtDistance(buslineName, stationName, value);
    }

    /**
     * The int cast truncates toward zero, so a stored 12.9 reaches RideHelper.remindAtStep as 12.
     */
    private void handleRemindInt(Bundle bundle){
        String buslineName = bundle.getString("ride_busline");
        String stationName = bundle.getString("ride_station_name");
        // The value is stored as a double by remindAtStep
        int value = (int) bundle.getDouble("ride_remind_position");

        ensureHelper();

        rideHelper.remindAtStep(buslineName, stationName, value);
    }


    private void ensureHelper() {
        if(rideHelper == null){
            rideHelper = new RideHelper(this);
        }
    }

    /**
     * Releases the helper only if some ride event created it.
     */
    @Override
    public void onDestroy() {
        if (rideHelper != null) {
            rideHelper.destroy();
        }
        super.onDestroy();
    }

    /**
     * Takes the same foreground id as CoreService and stops itself at once.
     */
    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(101, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
