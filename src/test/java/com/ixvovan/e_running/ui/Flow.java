package com.ixvovan.e_running.ui;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ixvovan.e_running.api.CodeLoginApi;
import com.ixvovan.e_running.api.LoginApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.observers.TestSubscriber;
import stub.server.EbusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Goes through the screens as a user does, against the server stand-in (started once per JVM).
 */
public final class Flow {

    /** the seeded account (stubs/ebus-data.json) */
    public static final String SEED_PHONE = "13800138000";
    public static final String SEED_PASSWORD = "123456";
    private static final Random random = new Random();

    public static void startServer() {
        try {
            EbusServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A phone the server has not seen. */
    public static String newPhone() {
        return String.format("137%08d", random.nextInt(100000000));
    }

    /** Logs in (a new account made by code login when password is null) and keeps the session. */
    public static Login logIn(String phone, String password) {
        Base<Login> reply = await(password == null ? CodeLoginApi.login(phone, "device")
                : LoginApi.login(phone, password, "device"));
        assertTrue(reply.getMessage(), ResponseChecker.isSuccess(reply));
        UserSession.saveAuthorizationId(reply.getData().getAuthorizationId());
        UserSession.saveUser(reply.getData().getUser());
        return reply.getData();
    }

    /** The call's one reply, delivered on the main looper. */
    public static <T> T await(Observable<T> call) {
        final TestSubscriber<T> subscriber = new TestSubscriber<>();
        call.subscribe(subscriber);
        until(() -> !subscriber.getOnNextEvents().isEmpty() || !subscriber.getOnErrorEvents().isEmpty());
        subscriber.assertNoErrors();
        return subscriber.getOnNextEvents().get(0);
    }

    /** Runs the main looper, waiting for server replies to reach it, until the condition holds. */
    public static void until(Callable<Boolean> condition) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        try {
            looper.idle();
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                looper.poll(1000);
                looper.idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has for the next second (posts, animations, short delays). */
    public static void settle() {
        settle(1);
    }

    public static void settle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the app to start a screen; that screen opens (created, started, resumed). */
    public static <T extends Activity> ActivityController<T> next(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(screen)).setup();
        settle();
        return controller;
    }

    /** Waits for the app to start a screen, and checks which one it is. */
    public static Intent started(Class<? extends Activity> screen) {
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = startedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen started (taken off the list), or null. */
    public static Intent startedIntent() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    /** Taps the positive button of the dialog shown under the tag. */
    public static void confirm(FragmentActivity screen, String tag) {
        settle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The last SMS code the stand-in "sent" (logged) to the phone. */
    public static String smsCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        Pattern sent = Pattern.compile("code (\\d{6}) sent to " + phone + " ");
        for (int i = logs.size() - 1; i >= 0; i--) {
            Matcher matcher = sent.matcher(logs.get(i).msg);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        throw new AssertionError("no code sent to " + phone);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Flow() {
    }
}
