package com.ixvovan.e_running.ui;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvovan.e_running.api.ApiTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen tests: what a user does on the screens, against the server stand-in.
 */
public abstract class ScreenTestBase extends ApiTestBase {

    /** Runs what the main looper has for the next seconds (posts, animations, delays). */
    protected static void settle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void settle() {
        settle(1);
    }

    /** Waits for the app to start a screen; that screen opens (created, started, resumed). */
    protected static <T extends Activity> ActivityController<T> next(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(screen)).setup();
        settle();
        return controller;
    }

    /** Waits for the app to start a screen, and checks which one it is. */
    protected static Intent started(Class<? extends Activity> screen) {
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = startedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen started (taken off the list), or null. */
    protected static Intent startedIntent() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    /** Taps the positive button of the dialog shown under the tag. */
    protected static void confirm(FragmentActivity screen, String tag) {
        settle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The last SMS code the stand-in "sent" (logged) to the phone. */
    protected static String smsCode(String phone) {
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

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
