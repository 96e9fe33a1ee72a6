/*
 * Robolectric tests of the home screen. Each test builds HomeActivity and feeds it device
 * locations taken from a bus line's stop coordinates, push broadcasts and the services those
 * start. It then checks which fragment fills the ticket frames, the drawer header, notifications,
 * broadcasts and the server's account state. The helpers share fields: open() signs up if needed
 * and waits for the bar code, board() makes the server board the user and keeps the line's stops,
 * and fix() and moveTo() place the device on those stops. Time passes only through the main
 * looper's idle calls, with runServices() after each so started services get their commands.
 */
package com.ixvovan.e_running.ui.home;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ApiTestBase;
import com.ixvovan.e_running.api.BusLineApi;
import com.ixvovan.e_running.api.TripApi;
import com.ixvovan.e_running.data.NewsRepository;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.Push;
import com.ixvovan.e_running.entity.PushMessage;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.GetOnEvent;
import com.ixvovan.e_running.manager.TipStore;
import com.ixvovan.e_running.reciver.PushReceiver;
import com.ixvovan.e_running.reciver.RideReceiver;
import com.ixvovan.e_running.ride.RideHelper;
import com.ixvovan.e_running.service.CoreService;
import com.ixvovan.e_running.ui.invite.InviteFriendsActivity;
import com.ixvovan.e_running.ui.launcher.LauncherActivity;
import com.ixvovan.e_running.ui.login.PrepareLoginActivity;
import com.ixvovan.e_running.ui.message.PushMessagesActivity;
import com.ixvovan.e_running.ui.red.RedPacketDialog;
import com.ixvovan.e_running.ui.ticket.BarCodeFragment;
import com.ixvovan.e_running.ui.ticket.PayFareFragment;
import com.ixvovan.e_running.ui.ticket.TicketInfoFragment;
import com.ixvovan.e_running.util.JsonUtil;
import com.ixvovan.e_running.weiget.DragButton;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's ride and drawer jobs as the app joins them: pushes come as JPush's broadcast (or the app's own,
 * data.AppUtils.sendPush) to reciver.PushReceiver, the ride is followed in the ride service, fixes are the
 * device's (set through Robolectric), against the server stand-in. Android's delivery of started services is
 * played by runServices().
 */
public class HomeRideTest extends ApiTestBase {

    /**
     * The Robolectric application; its shadow records the activities, services and broadcasts the
     * app starts, which the helpers read and consume.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once per test in setUp, then handed every matching start intent by runServices.
     */
    private ServiceController<PushReceiver.HandleService> pushes;
    private ServiceController<CoreService> core;
    private ServiceController<RideReceiver.RideHandleService> remind;
    /**
     * Shadows of every MediaPlayer created during the test, gathered by the create listener so the
     * boarding tip's playback can be checked.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    /**
     * Null when no Home is open. closeHome tears down only what is set, so a test that destroys
     * Home itself must null this.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private List<Busstop> stops;
    /**
     * Raised before every location, so the first has time 1 and each later one a larger time.
     */
    private long fixTime;

    @Before
    public void setUp() {
        // The services exist before any test code runs, so runServices can route intents to them
        // from the first push on.
        pushes = Robolectric.buildService(PushReceiver.HandleService.class).create();
        core = Robolectric.buildService(CoreService.class).create();
        remind = Robolectric.buildService(RideReceiver.RideHandleService.class).create();
        // ShadowMediaPlayer must have media info for a source before it can prepare and play it;
        // here the boarding tip's resource URI gets a 1000 ms duration and no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.geton_tip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @After
    public void closeHome() {
        if (controller != null) {
            // Runs the rest of the lifecycle so this test's Home stops taking broadcasts before
            // the next test.
            controller.pause().stop().destroy();
        }
        // Runs after every test, whether or not a Home was opened.
        NewsRepository.getInstance(app).close();
    }

    @Test
    public void startUpWaitsForTheFixAndThePushIdThenShowsTheBarCode() {
        User user = signUp();
        fix(0);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Before the location and push ID are in, only the progress shows and the content frame is
        // empty.
        assertEquals(View.VISIBLE, home.findViewById(R.id.clp_ticket_progress).getVisibility());
        assertNull(content());

        waitFor(() -> content() instanceof BarCodeFragment && content().isResumed());
        assertEquals(View.GONE, home.findViewById(R.id.clp_ticket_progress).getVisibility());
        // Start-up reported the device's JPush registration ID to the account on the server.
        assertEquals(JPushInterface.getRegistrationID(app), server.account(user.getPhone()).pushId);
        waitFor(() -> text(R.id.tv_code_message).equals(home.getString(R.string.ticket_code_hint)));
        // While the bar code shows, the window brightness is at its maximum of 1.
        assertEquals(1f, home.getWindow().getAttributes().screenBrightness, 0);
        // a new account has no red packet: the jump ad comes at once
        waitFor(() -> overlay() instanceof TicketImageFragment);
    }

    @Test
    public void aRideFromATripUpdatePushThroughAStopReminderToGetOffAndTheFare() {
        open();
        // The server boards the user, and the tripUpdate push built from that ride switches the
        // content to the ride info and starts the boarding sound.
        GetOnEvent ride = board();
        push(tripUpdate(ride));
        assertTrue(content() instanceof TicketInfoFragment);
        assertEquals("1路", text(R.id.tv_line));
        assertEquals(home.getString(R.string.ticket_get_on_station, "城站火车站"), text(R.id.tv_get_on_station));
        assertTrue(sounds.stream().anyMatch(sound -> sound.getSourceResId() == R.raw.geton_tip
                && sound.getState() == ShadowMediaPlayer.State.STARTED));

        // the line's stops reach the ride service, whose fixes come back as the current station
        waitFor(() -> text(R.id.tv_current_station).equals(home.getString(R.string.ticket_current_station, "城站火车站")));
        ViewGroup strip = home.findViewById(R.id.ll_stations);
        assertEquals(5, strip.getChildCount());
        TextView first = (TextView) strip.getChildAt(0); // one character a line: one em (a line's height) of room
        assertEquals("城站火车站", first.getText().toString());
        assertTrue(first.getWidth() - first.getTotalPaddingLeft() - first.getTotalPaddingRight() >= first.getLineHeight());
        // At point 2 the current station follows the location, and the ride service posts a
        // reminder notification.
        moveTo(2);
        assertEquals(home.getString(R.string.ticket_current_station, "龙翔桥"), text(R.id.tv_current_station));
        Notification reminder = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(home.getString(R.string.station_remind), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(home.getString(R.string.bus_station_remind_ing, "黄龙体育中心", 3),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sliding the get-off handle ends the ride; getting off at point 2's station costs 1.5.
        slide((DragButton) home.findViewById(R.id.db_get_off));
        waitFor(() -> content() instanceof PayFareFragment);
        assertEquals(home.getString(R.string.ticket_amount, 1.5), text(R.id.tv_fare));
        assertEquals(home.getString(R.string.ticket_get_off_station, "龙翔桥"), text(R.id.tv_get_off_station));
        assertTrue(text(R.id.tv_bills).startsWith("1路"));
        // the getOff push (the app's own) ends the ride in the ride service: no more stations
        int reported = stationReports();
        // Reports are counted from the broadcast log, so moving on to point 4 after the ride has
        // ended must leave the count unchanged.
        moveTo(4);
        assertEquals(reported, stationReports());

        // Done returns to the bar code.
        home.findViewById(R.id.tv_done).performClick();
        waitFor(() -> content() instanceof BarCodeFragment);
    }

    @Test
    public void theBarCodeReadAtBoardingStartsTheRideAndTellsItAsAPushCancelGoesBack() {
        open();
        String reid = board().getReid();
        waitFor(() -> content() instanceof TicketInfoFragment);
        // The app broadcasts the boarding read from the bar code as a tripUpdate push with the
        // same reid; that broadcast, not a JPush message, starts the ride here.
        Push told = JsonUtil.fromJson(lastBroadcast("com.ixvovan.e_running.intent.LOCATION_MESSAGE")
                .getStringExtra("message"), Push.class);
        assertEquals("tripUpdate", told.getEvent());
        assertEquals(reid, told.getReid());
        waitFor(() -> text(R.id.tv_current_station).equals(home.getString(R.string.ticket_current_station, "城站火车站")));

        // Cancelling clears the boarding on the server and broadcasts a getOff push the same way.
        home.findViewById(R.id.tv_cancel_trip).performClick();
        waitFor(() -> content() instanceof BarCodeFragment);
        assertNull(await(TripApi.getRideCode()).getData().getGeton());
        assertEquals("getOff", JsonUtil.fromJson(lastBroadcast("com.ixvovan.e_running.intent.LOCATION_MESSAGE")
                .getStringExtra("message"), Push.class).getEvent());
    }

    @Test
    public void aDistanceFareRideReportsTheStationOnEachFixAndEndsAtTheLastStop() {
        open();
        GetOnEvent ride = board();
        assertEquals(2, ride.getFeeScale());
        push(tripUpdate(ride));
        waitFor(() -> text(R.id.tv_current_station).equals(home.getString(R.string.ticket_current_station, "城站火车站")));

        // Home's next fix (30 s on) at the last stop: the server ends the trip, the bar code tells the fare
        moveTo(6);
        waitFor(() -> content() instanceof PayFareFragment);
        assertEquals(home.getString(R.string.ticket_get_off_station, "黄龙体育中心"), text(R.id.tv_get_off_station));
        // Riding to the last stop costs 3.0, against 1.5 to point 2 in the ride test above.
        assertEquals(home.getString(R.string.ticket_amount, 3.0), text(R.id.tv_fare));
    }

    @Test
    public void aDistanceFareRideFollowedByOneWhoseStopsAreNotInReportsNoStationUntilTheyAre() {
        open();
        GetOnEvent ride = board();
        push(tripUpdate(ride));
        waitFor(() -> text(R.id.tv_current_station).equals(home.getString(R.string.ticket_current_station, "城站火车站")));

        // the next ride's update, on a line whose stations can't be had, before Home's next fix
        GetOnEvent next = JsonUtil.fromJson(JsonUtil.toJson(ride), GetOnEvent.class);
        next.setLineId(99);
        next.setReid("next");
        push(tripUpdate(next));
        waitFor(() -> text(R.id.tv_stations_hint).equals(home.getString(R.string.ticket_location_failed)));
        // Thirty seconds pass, at least one of Home's location rounds, yet the ride still shows
        // its info and has not been ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(content() instanceof TicketInfoFragment);
    }

    @Test
    public void aRideBoardedWhileTheFareShowsTakesItsPlace() {
        server.account(signUp().getPhone()).balance = 10;
        open();
        push(tripUpdate(board()));
        waitFor(() -> text(R.id.tv_current_station).equals(home.getString(R.string.ticket_current_station, "城站火车站")));
        slide((DragButton) home.findViewById(R.id.db_get_off));
        waitFor(() -> content() instanceof PayFareFragment);

        // A second boarding while PayFareFragment shows: its trip update must replace the fare,
        // leaving no PayFareFragment among the manager's fragments.
        push(tripUpdate(board()));
        waitFor(() -> content() instanceof TicketInfoFragment);
        assertFalse("the fare still there", home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PayFareFragment));
    }

    @Test
    public void aFlatFareRideReportsNoStationsTheLastStopDoesNotEndItGettingOffDoes() {
        open();
        GetOnEvent ride = board(3); // 15路: one price
        assertEquals(1, ride.getFeeScale());
        fix(0);
        push(tripUpdate(ride));
        waitFor(() -> text(R.id.tv_current_station).equals(home.getString(R.string.ticket_current_station, "市民中心")));

        // Point 3 updates the current station but the ride stays open: the content is still ride
        // info and the server still returns the same boarding.
        moveTo(3);
        assertEquals(home.getString(R.string.ticket_current_station, "城站火车站"), text(R.id.tv_current_station));
        assertTrue(content() instanceof TicketInfoFragment);
        assertEquals(ride.getReid(), await(TripApi.getRideCode()).getData().getGeton().getReid());

        slide((DragButton) home.findViewById(R.id.db_get_off));
        waitFor(() -> content() instanceof PayFareFragment);
        // Getting off on this line costs 2.0.
        assertEquals(home.getString(R.string.ticket_amount, 2.0), text(R.id.tv_fare));
    }

    @Test
    public void aNewsPushIsStoredShowsTheMessageDotAndIsListed() {
        open();
        View dot = header().findViewById(R.id.dv_message_dot);
        assertEquals(View.GONE, dot.getVisibility());
        String news = "{\"event\":\"news\",\"title\":\"停运通知\",\"subtitle\":\"1路今晚停运\",\"url\":\"http://dev.server.example:8000/ebusApp/news/1\",\"timestamp\":1}";
        // A news push is stored and sets the unread flag, which shows the header dot.
        push(news);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertTrue(UserSession.hasUnreadMessages());
        assertEquals("停运通知", NewsRepository.getInstance(app).getMessages().get(0).getTitle());

        // Opening the message list clears both the flag and the dot.
        header().findViewById(R.id.ob_message_list).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(UserSession.hasUnreadMessages());
        // the same push delivered again is not stored again, nor unread
        push(news);
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(UserSession.hasUnreadMessages());
        // The list screen gets the intent Home started. Its one row shows that the repeated push
        // was not stored twice.
        ActivityController<PushMessagesActivity> messages = Robolectric.buildActivity(PushMessagesActivity.class,
                started(PushMessagesActivity.class)).setup();
        ListView list = messages.get().findViewById(R.id.lv_push_message_list);
        assertEquals(1, list.getCount());
        assertEquals("停运通知", ((PushMessage) list.getItemAtPosition(0)).getTitle());
        messages.destroy();
    }

    @Test
    public void aMsgPushIsShownAsAPrompt() {
        open();
        push("{\"event\":\"msg\",\"txt\":\"余额不足，请充值\"}");
        // A msg push shows its txt as the message of the msg_dialog fragment.
        assertEquals("余额不足，请充值", dialogMessage("msg_dialog"));
    }

    @Test
    public void anAccountUpdatePushLogsOutToTheLoginChoiceButNotWithin15sOfALogin() {
        open();
        long login = System.currentTimeMillis();
        UserSession.saveLoginTime(login);
        // One millisecond inside the 15 s after the saved login time: ignored, and no activity is
        // started.
        push("{\"event\":\"accountUpdate\",\"timestamp\":" + (login + 14999) + "}");
        assertNull(shadowOf(app).peekNextStartedActivity());

        // At exactly 15000 ms the logout goes through: Home starts itself, gets that intent, then
        // starts the login choice and finishes.
        push("{\"event\":\"accountUpdate\",\"timestamp\":" + (login + 15000) + "}");
        controller.newIntent(started(HomeActivity.class));
        started(PrepareLoginActivity.class);
        assertTrue(home.isFinishing());
        // closed within 5 s of opening: nothing it had waiting (its ads) is left to reach the destroyed screen
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
    }

    @Test
    public void aClosedHomesRepliesNeitherPutItsUserBackNorLoadAnAd() {
        // Two accounts: the first's user and token are kept for later, and the second stays logged
        // in for Home.
        User next = signUp();
        String nextToken = UserSession.getToken();
        signUp();
        fix(0);
        // the network held: the calls made so far go out when the test says so
        TestScheduler network = new TestScheduler();
        int[] calls = {0};
        // Every call scheduled on the IO scheduler is counted and parked on the TestScheduler
        // until triggerActions releases it.
        RxJavaHooks.setOnIOScheduler(io -> {
            calls[0]++;
            return network;
        });
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // At most four rounds of releasing held calls and one second of main-loop time, stopping
        // as soon as the bar code shows.
        for (int second = 0; second < 4 && !(content() instanceof BarCodeFragment); second++) {
            network.triggerActions();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(content() instanceof BarCodeFragment); // its red-packet check asked for
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5)); // and its user and account refresh

        // closed, and another user logs in before the replies come
        controller.pause().stop().destroy();
        controller = null;
        // The first account's session is put back as if it had logged in while Home's replies were
        // held.
        UserSession.saveAuthorizationId(nextToken);
        UserSession.saveUser(next);
        int asked = calls[0];
        network.triggerActions();
        shadowOf(getMainLooper()).idle();
        // Releasing the destroyed Home's replies leaves the new session's user in place.
        assertEquals(next.getId(), UserSession.getUserId());
        assertEquals(asked, calls[0]); // no jump ad asked for
    }

    @Test
    public void aTappedNotificationOpensHomeOrTheSplashWhenTheAppIsNotRunning() {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName());
        // With no running task recorded, the tapped notification starts the launcher in a new
        // task.
        app.sendBroadcast(opened);
        shadowOf(getMainLooper()).idle();
        Intent splash = started(LauncherActivity.class);
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, LauncherActivity.class);
        // A task whose base activity is the launcher counts as the app running, so the same tap
        // opens Home in a new task instead.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.sendBroadcast(opened);
        shadowOf(getMainLooper()).idle();
        Intent open = started(HomeActivity.class);
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theRedPacketWhenTheServerSaysSoThenTheJumpAdAndItsAction() {
        User user = signUp();
        // One red packet on the server makes Home show RedPacketDialog before the jump ad.
        server.account(user.getPhone()).redPackets = 1;
        double balance = server.account(user.getPhone()).balance;
        open();
        waitFor(() -> overlay() instanceof RedPacketDialog);
        // Opening the packet spends it on the server and raises the balance.
        home.findViewById(R.id.tv_open).performClick();
        waitFor(() -> server.account(user.getPhone()).redPackets == 0);
        assertTrue(server.account(user.getPhone()).balance > balance);

        // Closing the packet makes way for the jump ad, whose tap starts the invite screen and
        // removes the overlay.
        home.findViewById(R.id.tv_close).performClick();
        waitFor(() -> overlay() instanceof TicketImageFragment);
        home.findViewById(R.id.iv_jump_ad).performClick();
        started(InviteFriendsActivity.class);
        shadowOf(getMainLooper()).idle();
        assertNull(overlay());
    }

    @Test
    public void theFirstRunTipsShowRechargeThenBillOnce() {
        open();
        View tips = tipOverlay();
        // The recharge tip shows first; each tap marks the current tip shown in TipStore and moves
        // on, and after the bill tip no overlay is left.
        assertEquals(home.getString(R.string.tip_mine_recharge), ((TextView) ((ViewGroup) tips).getChildAt(0)).getText().toString());
        tips.performClick();
        assertTrue(TipStore.isRechargeTipShown());
        assertEquals(home.getString(R.string.tip_mine_bill), ((TextView) ((ViewGroup) tips).getChildAt(0)).getText().toString());
        tips.performClick();
        assertTrue(TipStore.isBillTipShown());
        assertNull(tipOverlay());
    }

    @Test
    public void withoutAFixTheGpsPromptOffersTheSettingsAndRelocation() {
        signUp();
        // With GPS off and no location, Home hides the progress and shows the hint, every prompt
        // frame and the relocation button.
        gps(false);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitFor(() -> home.findViewById(R.id.tv_relocation) != null);
        assertEquals(View.GONE, home.findViewById(R.id.clp_ticket_progress).getVisibility());
        for (int id : new int[]{R.id.tv_hint, R.id.ll_permission_prompt_frame, R.id.ll_network_error_frame,
                R.id.ll_gps_prompt_frame}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // Each prompt button starts a settings screen: app details with this package's URI for
        // permission and for network, location settings for GPS.
        home.findViewById(R.id.ob_set_permission).performClick();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        home.findViewById(R.id.ob_open_network).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        home.findViewById(R.id.ob_open_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        gps(true);
        fix(0);
        // With GPS on and a location set, relocation restarts the wait: the progress shows, the
        // button hides, then the bar code comes.
        home.findViewById(R.id.tv_relocation).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.clp_ticket_progress).getVisibility());
        assertFalse(home.findViewById(R.id.tv_relocation).isShown());
        waitFor(() -> content() instanceof BarCodeFragment);
    }

    @Test
    public void aFixWithGpsOffAsksOnlyForGpsAndTheStartWaits() {
        signUp();
        gps(false);
        fix(0);
        // The location permission is granted and a location is set, so only the GPS frame shows.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitFor(() -> home.findViewById(R.id.tv_relocation) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_gps_prompt_frame).getVisibility());
        for (int id : new int[]{R.id.tv_hint, R.id.ll_permission_prompt_frame, R.id.ll_network_error_frame,
                R.id.clp_ticket_progress}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        // Five seconds on, nothing has started while GPS is off: the content frame is still empty.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(content());
    }

    @Test
    public void backClosesTheDrawerThenPopsTheRedPacketForTheJumpAdThenMovesToTheBack() {
        User user = signUp();
        server.account(user.getPhone()).redPackets = 1;
        open();
        waitFor(() -> overlay() instanceof RedPacketDialog);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation over the red packet.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back closes only the drawer; the slide needs a second of looper time and a
        // last computeScroll to settle.
        home.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the closing slide's last frame
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(overlay() instanceof RedPacketDialog);

        // The second back dismisses the packet for the jump ad, the third removes the ad, and the
        // fourth moves the task to the back without finishing Home.
        home.onBackPressed();
        waitFor(() -> overlay() instanceof TicketImageFragment);
        home.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(overlay());
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void buglysUpgradeEventShowsTheUpdateDialogForcedOrNot() {
        open();
        // UpgradeInfo is built directly and passed to the listener Home set on Bugly's Beta.
        // upgradeType 2 gives a dialog that cannot be cancelled, and tapping its update button
        // leaves it showing.
        UpgradeInfo info = new UpgradeInfo(null);
        info.title = "新版本 2.0";
        info.newFeature = "乘车更方便";
        info.upgradeType = 2;
        Beta.upgradeListener.onUpgrade(0, info, false, false);
        assertEquals("乘车更方便", dialogMessage("check_app_update_dialog"));
        DialogFragment forced = dialog("check_app_update_dialog");
        assertFalse(forced.isCancelable());
        AlertDialog alert = (AlertDialog) forced.getDialog();
        assertEquals(home.getString(R.string.update_now), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(alert.isShowing());
        forced.dismissAllowingStateLoss();
        shadowOf(getMainLooper()).idle();

        // With upgradeType 1 the dialog can be cancelled and is closed with its negative button.
        info.upgradeType = 1;
        Beta.upgradeListener.onUpgrade(0, info, false, false);
        DialogFragment asked = dialog("check_app_update_dialog");
        assertTrue(asked.isCancelable());
        alert = (AlertDialog) asked.getDialog();
        assertEquals(home.getString(R.string.update_now), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // a silent upgrade is Bugly's own: no dialog
        Beta.upgradeListener.onUpgrade(0, info, false, true);
        shadowOf(getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("check_app_update_dialog"));
    }

    @Test
    public void pushRules() {
        // dropped while nobody is logged in, or when not a push (bad JSON, no event)
        push("{\"event\":\"news\",\"title\":\"a\",\"subtitle\":\"b\",\"url\":\"u\",\"timestamp\":1}");
        assertFalse(UserSession.hasUnreadMessages());
        open();
        GetOnEvent ride = board();
        // Text that is not JSON, and JSON without an event, store nothing.
        push("{not json");
        push("{\"title\":\"a\",\"subtitle\":\"b\",\"url\":\"u\",\"timestamp\":1}");
        assertTrue(NewsRepository.getInstance(app).getMessages().isEmpty());

        // a trip update on a line the server does not know: the stations can't be had
        GetOnEvent unknown = JsonUtil.fromJson(JsonUtil.toJson(ride), GetOnEvent.class);
        unknown.setLineId(99);
        unknown.setReid("other");
        push(tripUpdate(unknown));
        waitFor(() -> text(R.id.tv_stations_hint).equals(home.getString(R.string.ticket_location_failed)));

        // the ride's update starts the ride once; a repeat, once its stops are in, changes nothing
        push(tripUpdate(ride));
        waitFor(() -> text(R.id.tv_current_station).equals(home.getString(R.string.ticket_current_station, "城站火车站")));
        int sounded = sounds.size();
        push(tripUpdate(ride));
        // The repeat starts no service and plays no sound.
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(sounded, sounds.size());
    }

    // --- the device, the push service and Android's services

    /**
     * Home open (a new account unless one is logged in) on the device at 1路's first stop, past its start-up: the
     * bar code's first ride code is in, so no reply of Home's tells a ride boarded after this one (the next ride
     * code is asked for 5 s on).
     */
    private void open() {
        // A test may set up its own account first, as the red-packet and balance tests do; open()
        // then reuses it.
        if (!UserSession.isLoggedIn()) {
            signUp();
        }
        fix(0);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitFor(() -> content() instanceof BarCodeFragment
                && text(R.id.tv_code_message).equals(home.getString(R.string.ticket_code_hint)));
    }

    /** The bus's reader boards the user on 1路 at its first stop; the ride as the server tells it. */
    private GetOnEvent board() {
        return board(1);
    }

    /** The same on a line, whose stops the device's fixes then follow. */
    private GetOnEvent board(int line) {
        // Boards the logged-in user on the given line.
        server.board(UserSession.getUser().getId(), line, 0, 1);
        // The line's stop list for direction 0 is kept for fix(), then the ride is read back from
        // the server's ride code.
        stops = await(BusLineApi.fetchBusLine(line, 0)).getData().getList();
        return await(TripApi.getRideCode()).getData().getGeton();
    }

    private void gps(boolean on) {
        // Switches only the GPS provider on the shadow LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private void fix(int point) {
        if (stops == null) {
            stops = await(BusLineApi.fetchBusLine(1, 0)).getData().getList();
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(stops.get(point).getLat());
        location.setLongitude(stops.get(point).getLng());
        location.setTime(++fixTime);
        // Only the last known GPS location is stored; no location listener is called, so the app
        // sees the change the next time it reads it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The device reaches the point: the ride service's next fix, then Home's (30 s apart at most). */
    private void moveTo(int point) {
        fix(point);
        // Thirty one-second steps, each followed by runServices, cover the 30 s in which the ride
        // service and Home both take their next location.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            runServices();
        }
    }

    /** The push service's broadcast of a custom message. */
    private void push(String json) {
        // The intent carries the app's package as its category and the JSON as the JPush message
        // extra.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, json);
        app.sendBroadcast(intent);
        // The receiver's HandleService, and any service it starts, handles the message before push
        // returns.
        runServices();
    }

    private static String tripUpdate(GetOnEvent ride) {
        // Copies each ride field into a tripUpdate push, so the app receives the same ride the
        // server boarded.
        Push push = new Push("tripUpdate");
        push.setReid(ride.getReid());
        push.setLineid(ride.getLineId());
        push.setDir(ride.getDir());
        push.setBusline(ride.getBusLine());
        push.setStart(ride.getStartStation());
        push.setEnd(ride.getEndStation());
        push.setSp(ride.getStartPoint());
        push.setEp(ride.getEndPoint());
        push.setFeescale(ride.getFeeScale());
        push.setStindex(ride.getStIndex());
        push.setTimestamp(ride.getTimestamp());
        return JsonUtil.toJson(push);
    }

    /** Runs the services started so far, as Android would, and what they post. */
    private void runServices() {
        // Posted work runs first, since it may start services.
        shadowOf(getMainLooper()).idle();
        // Drains the started-service queue, including services started while earlier ones were
        // handled.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.equals(PushReceiver.HandleService.class.getName())) {
                // Each start goes to the controller built in setUp, with flags 0 and start ID 1;
                // intents for any other service are taken off the queue and ignored.
                pushes.withIntent(intent).startCommand(0, 1);
            } else if (name.equals(CoreService.class.getName())) {
                core.withIntent(intent).startCommand(0, 1);
            } else if (name.equals(RideReceiver.RideHandleService.class.getName())) {
                remind.withIntent(intent).startCommand(0, 1);
            }
            // Idles after each command so what it posted runs, and any service that work starts is
            // picked up by the loop.
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Lets time pass a second at a time, with the server's replies and the services started, until done. */
    private void waitFor(BooleanSupplier done) {
        // Each round runs the services and passes one second only while not done, then checks
        // again, so a condition already true costs no time.
        idleUntil(() -> {
            runServices();
            if (!done.getAsBoolean()) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
                runServices();
            }
            return done.getAsBoolean();
        });
    }

    private static void slide(DragButton button) {
        // Child 1 is the handle. The gesture presses 5 px inside it at mid-height and drags right
        // by the button's whole width, past its end from any start.
        View handle = button.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        int x = handle.getLeft() + 5, y = button.getHeight() / 2;
        // Down at t, move at t + 20 ms, up at t + 1000 ms.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + button.getWidth(), y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + button.getWidth(), y, 0));
    }

    // --- what shows

    private Fragment content() {
        // The ticket content frame: empty while starting, then bar code, ride info or fare.
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_ticket_content_frame);
    }

    private Fragment overlay() {
        // The frame above it, holding the red packet or the jump ad, or null when neither shows.
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_ticket_frame);
    }

    private View header() {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** HighLight's overlay over the drawer header, or null. */
    private View tipOverlay() {
        // The highlight overlay, when present, is the header's last child, recognised by the
        // package of its class.
        ViewGroup header = (ViewGroup) header();
        View last = header.getChildAt(header.getChildCount() - 1);
        return last.getClass().getName().startsWith("zhy.com.highlight") ? last : null;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(String tag) {
        // Idles first so a committed DialogFragment is added before the lookup; fails naming the
        // tag if it is absent.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    private String dialogMessage(String tag) {
        return ((TextView) dialog(tag).getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private int stationReports() {
        // Counts every bus-station broadcast since the test began, so callers compare a count
        // taken before with one taken after.
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (RideHelper.ACTION_NOTIFY_BUS_STATION.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private Intent lastBroadcast(String action) {
        // Keeps the last matching broadcast; fails naming the action if there is none.
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        assertNotNull(action, last);
        return last;
    }

    /** The app started the screen (Home screens other tests left open take the same events and may start theirs). */
    private Intent started(Class<?> screen) {
        // Consumes started intents up to and including the first for this screen; any others
        // before it are dropped from the queue.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getName() + " not started");
    }

    private Intent nextStarted() {
        // Takes just the next started activity, whatever it is, and fails if there is none.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
