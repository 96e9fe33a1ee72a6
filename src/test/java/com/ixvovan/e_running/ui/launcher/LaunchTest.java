/*
 * Drives the launcher splash, the first-run guide and the dialog shown when permissions are
 * missing, under Robolectric. splash builds the launcher and, if it asked for permissions, answers
 * the request with one result for every permission, then lets 3 s of delays pass so it can move
 * on. Within the first test, the splash leads to the guide first, to login the second time, and to
 * home after a login. The calls there therefore depend on their order.
 */
package com.ixvovan.e_running.ui.launcher;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.AppInitializer;
import com.ixvovan.e_running.ui.ScreenTestBase;
import com.ixvovan.e_running.ui.home.HomeActivity;
import com.ixvovan.e_running.ui.login.PrepareLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash leads on once its permissions are granted; the guide pages to its end.
 */
public class LaunchTest extends ScreenTestBase {

    /** The splash, its permissions (if it asks again) answered with the given result. */
    private static ActivityController<LauncherActivity> splash(int result) {
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        // No request means the permissions are already held, so only the launch delay is waited
        // out.
        if (request == null) {
            settle(3);
            return splash;
        }
        // the system's permission screen
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, startedIntent().getAction());
        // One result per requested permission, all of them the same; for example, three
        // permissions denied give three PERMISSION_DENIED entries.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Granting in the shadow application as well keeps later permission checks in line with
        // the delivered result; on denial nothing is granted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The result is delivered by hand, because the shadow records the request but does not
        // answer it.
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // the system's permission dialog closes
        splash.pause().resume();
        settle(3);
        return splash;
    }

    @Test
    public void splashLeadsToTheGuideFirstThenToLoginOrHome() {
        ActivityController<LauncherActivity> splash = splash(PackageManager.PERMISSION_GRANTED);
        // Finishing shows that the splash hands off instead of staying beneath the guide.
        assertTrue(splash.get().isFinishing());
        next(GuideActivity.class);

        splash(PackageManager.PERMISSION_GRANTED);
        next(PrepareLoginActivity.class);

        logIn(SEED_PHONE, SEED_PASSWORD);
        splash(PackageManager.PERMISSION_GRANTED);
        assertEquals(HomeActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    @Test
    public void guidePagesToTheEnd() {
        // Its result is ignored; only the call's side effects matter to the guide built next.
        AppInitializer.isFirstLaunch();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        TextView previous = guide.findViewById(R.id.tv_previous);
        TextView next = guide.findViewById(R.id.tv_next);
        // The guide has three pages, indexes 0 to 2. Previous is disabled on page 0, and next
        // reads "done" on page 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(previous.isEnabled());
        assertEquals(guide.getText(R.string.next), next.getText());

        click(guide, R.id.tv_next);
        click(guide, R.id.tv_next);
        // Two taps move from page 0 to page 2, and settle lets the page change finish before the
        // current item is read.
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(previous.isEnabled());
        assertEquals(guide.getText(R.string.done), next.getText());
        click(guide, R.id.tv_previous);
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(guide.getText(R.string.next), next.getText());

        click(guide, R.id.tv_next);
        settle();
        // On the last page, a tap on next finishes the guide instead of paging.
        click(guide, R.id.tv_next);
        assertTrue(guide.isFinishing());
        next(PrepareLoginActivity.class);
    }

    @Test
    public void aDeniedPermissionHoldsTheSplashAtItsDialog() {
        ActivityController<LauncherActivity> splash = splash(PackageManager.PERMISSION_DENIED);
        assertFalse(splash.get().isFinishing());
        assertNull(startedIntent());
        DialogFragment dialog = (DialogFragment) splash.get().getSupportFragmentManager()
                .findFragmentByTag("need_permissions_dialog");
        // Because the dialog is not cancelable, back or an outside tap cannot close it and get
        // past the missing permissions.
        assertFalse(dialog.isCancelable());

        // its settings button leaves for the app's system page
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedIntent().getAction());
        // The splash finishes after sending the user to the settings page.
        assertTrue(splash.get().isFinishing());
    }
}
