/*
 * Tests the ride from its start to its end. startTrip signs up a new user and has the server
 * record a boarding. It reads the ride code's boarding event, fetches that line's points and sets
 * the device's fix to one of them before calling TripEvents.startTrip. runServices then hands each
 * started service intent to the matching controller, as Android would. moveTo moves the fix and
 * runs the main looper through one locate interval. The tests read the station broadcasts, the
 * reminder notifications and the arguments that the registered listener receives.
 */
package com.ixvovan.e_running.ride;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ApiTestBase;
import com.ixvovan.e_running.api.BusLineApi;
import com.ixvovan.e_running.api.TripApi;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.GetOnEvent;
import com.ixvovan.e_running.manager.TripEvents;
import com.ixvovan.e_running.reciver.RideReceiver;
import com.ixvovan.e_running.service.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ride: started through TripEvents, followed by RideHelper in the ride service from the device's fix,
 * reported back through RideReceiver (stop reminder, TripEvents' listeners). Android's delivery of the
 * started services is played by runServices().
 */
public class RideTest extends ApiTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once per test in setUp; runServices delivers started intents only to these two, and
     * intents for other services are dropped.
     */
    private ServiceController<CoreService> core;
    private ServiceController<RideReceiver.RideHandleService> remind;
    /**
     * Each onBusLineLoaded call is kept as line, start station, end station, boarding position and
     * current position; the stations list is not kept.
     */
    private final List<Object[]> loaded = new ArrayList<>();
    private final TripEvents.TripListener listener = new TripEvents.TripListener() {
        @Override
        public void onBusLineLoaded(String busLine, String startStation, String endStation, List<Busstop> stations,
                                    int getOnPosition, int stationPosition) {
            loaded.add(new Object[]{busLine, startStation, endStation, getOnPosition, stationPosition});
        }
    };
    private List<Busstop> stops;

    @Before
    public void setUp() {
        core = Robolectric.buildService(CoreService.class).create();
        remind = Robolectric.buildService(RideReceiver.RideHandleService.class).create();
        // Registered per test and unregistered in tearDown, so one test's listener does not
        // collect the next test's events.
        TripEvents.register(listener);
    }

    @After
    public void tearDown() {
        TripEvents.unregister(listener);
    }

    @Test
    public void aFixNearALaterStopIsReportedUntilTheTripEnds() {
        startTrip(3);

        List<Intent> sent = notifications();
        // getBroadcastIntents keeps every broadcast since the test began, so counts here are
        // running totals.
        assertEquals(1, sent.size());
        assertEquals(3, sent.get(0).getIntExtra("notify_bus_station_position", -1));
        Object[] last = loaded.get(loaded.size() - 1);
        assertEquals("1路", last[0]);
        assertEquals(stops.get(0).getName(), last[1]);
        assertEquals(stops.get(6).getName(), last[2]);
        // Boarded at point 0 and currently at point 3.
        assertEquals(0, last[3]);
        assertEquals(3, last[4]);

        moveTo(4);
        assertEquals(4, notifications().get(1).getIntExtra("notify_bus_station_position", -1));

        TripEvents.endTrip(app);
        runServices();
        moveTo(6);
        // Still 2 after the move to 6: once the trip has ended, a new fix sends no station
        // broadcast.
        assertEquals(2, notifications().size());
    }

    @Test
    public void theEndStationIsReminded0To3StationsBeforeOncePerForwardMoveTrackPointsNotCounted() {
        // 1路 from 城站: points 城站, track, 龙翔桥, 武林广场, 西湖文化广场, track, 黄龙体育中心
        startTrip(0);
        String end = stops.get(6).getName();
        // Point 1 is a track point right after 城站, so it gets no reminder.
        assertNull(remindAt(1)); // past 城站: 4 stations to go
        // At 龙翔桥 (point 2) the stations left are 武林广场, 西湖文化广场 and 黄龙体育中心, which gives 3.
        assertEquals(app.getString(R.string.bus_station_remind_ing, end, 3), remindAt(2));
        assertNull(remindAt(2)); // no move, no second remind
        // Point 5 is a track point; only 黄龙体育中心 remains, so the reminder says 1.
        assertEquals(app.getString(R.string.bus_station_remind_ing, end, 1), remindAt(5));
        assertEquals(app.getString(R.string.bus_station_remind_done, end), remindAt(6));
    }

    /** The user boards 1路 at its first stop; the trip starts with the fix at point {@code at}. */
    private void startTrip(int at) {
        User user = signUp();
        server.board(user.getId(), 1, 0, 1);
        GetOnEvent getOn = await(TripApi.getRideCode()).getData().getGeton();
        // Indexes into this list are the points that fix(int) and moveTo use.
        stops = await(BusLineApi.fetchBusLine(getOn.getLineId(), getOn.getDir())).getData().getList();
        // The fix is set before the trip starts, so the first locate already finds the device at
        // that point.
        fix(at);
        TripEvents.startTrip(app, stops, getOn, user.getId(), UserSession.getToken());
        runServices();
    }

    private void fix(int point) {
        fix(stops.get(point).getLat(), stops.get(point).getLng());
    }

    /** The device reaches the point by RideHelper's next fix. */
    private void moveTo(int point) {
        fix(point);
        // Moves the clock past RideHelper's locate interval so its next scheduled locate runs and
        // reads the new fix.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RideHelper.LOCATE_INTERVAL));
        runServices();
    }

    /** The reminder's text when the device reaches the point, or null. */
    private String remindAt(int point) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the notifications first means anything shown afterwards comes from this move;
        // only the first notification's text is returned.
        manager.cancelAll();
        moveTo(point);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<Intent> notifications() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (RideHelper.ACTION_NOTIFY_BUS_STATION.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** Runs the services started so far, as Android would, and what they post. */
    private void runServices() {
        // Idling first runs pending posts that start services. After each delivered command the
        // looper is idled again, so services started by that command are picked up in the same
        // loop.
        shadowOf(getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.equals(CoreService.class.getName())) {
                core.withIntent(intent).startCommand(0, 1);
            } else if (name.equals(RideReceiver.RideHandleService.class.getName())) {
                remind.withIntent(intent).startCommand(0, 1);
            }
            shadowOf(getMainLooper()).idle();
        }
    }
}
