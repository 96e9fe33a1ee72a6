/*
 * Opens settings from the home screen for a newly signed-up account and checks each settings item,
 * logout, and a password change. openSettings keeps the home controller so that assertLoggedOut
 * can deliver the logout intent to it, and closeHome tears it down after each test.
 * assertLoggedOut expects home to be started again for the logout, then to start the login choice
 * and finish, with the session logged out.
 */
package com.ixvovan.e_running.ui.settings;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.LoginApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.UserApi;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.ui.ScreenTestBase;
import com.ixvovan.e_running.ui.feedback.FeedbackActivity;
import com.ixvovan.e_running.ui.home.HomeActivity;
import com.ixvovan.e_running.ui.login.ModifyPasswordActivity;
import com.ixvovan.e_running.ui.login.ModifyPasswordVerifyActivity;
import com.ixvovan.e_running.ui.login.PrepareLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings, opened from home by a new account: each item, logout, and a password change that
 * logs the user out.
 */
public class SettingsTest extends ScreenTestBase {

    /**
     * Phone number of the new account, used to fetch the SMS code and to log in with the changed
     * password.
     */
    private String phone;
    private ActivityController<HomeActivity> home;
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        phone = signUp().getPhone();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().startActivity(new Intent(home.get(), SettingsActivity.class));
        // The settings screen is taken from what home started, so it runs on top of the same home.
        settings = next(SettingsActivity.class).get();
    }

    /** Closed, as Home takes the app's events and starts loads that would reach the next tests. */
    @After
    public void closeHome() {
        home.pause().stop().destroy();
    }

    /** Home, told of the logout, goes to the login choice. */
    private void assertLoggedOut() {
        // Logout first starts HomeActivity; newIntent hands that intent to the home that is
        // already running.
        Intent logout = started(HomeActivity.class);
        home.newIntent(logout);
        started(PrepareLoginActivity.class);
        assertTrue(home.get().isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void itemsAndLogout() {
        click(settings, R.id.ob_check_update);
        assertEquals(settings.getString(R.string.currently_is_the_latest_version), toast());

        click(settings, R.id.ob_scan_download);
        settle();
        // The QR dialog is found by its tag after settle; its image must be a BitmapDrawable.
        DialogFragment qrCode = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("qr_code_dialog");
        ImageView qrCodeView = qrCode.getDialog().findViewById(R.id.iv_qr_code);
        assertTrue(qrCodeView.getDrawable() instanceof BitmapDrawable);
        qrCode.dismiss();

        click(settings, R.id.ob_user_guide);
        Intent web = startedIntent();
        assertEquals("com.ixvovan.e_running.ui.web.WebActivity", web.getComponent().getClassName());
        assertEquals("http://www.transit-app.example/userGuide.html", web.getStringExtra("url"));
        click(settings, R.id.ob_feedback);
        started(FeedbackActivity.class);
        click(settings, R.id.ob_about_us);
        started(AboutUsActivity.class);

        UserSession.setUnreadMessages(true);
        // The token is read before logout so it can be put back and tried afterwards.
        String token = UserSession.getToken();
        click(settings, R.id.tv_logout);
        // Logout also clears the unread-messages flag.
        assertFalse(UserSession.hasUnreadMessages());
        assertLoggedOut();
        // the server was told: the old token is refused
        UserSession.saveAuthorizationId(token);
        idleUntil(() -> await(UserApi.getUser()).getCode() == 401);
    }

    @Test
    public void passwordChangeLogsOut() {
        click(settings, R.id.ob_modify_password);
        // Confirming the dialog tagged "modify_password_valicate_dialog" leads to the verification
        // screen.
        confirm(settings, "modify_password_valicate_dialog");
        ActivityController<ModifyPasswordVerifyActivity> verify = next(ModifyPasswordVerifyActivity.class);
        click(verify.get(), R.id.tv_send_code);
        settle();
        // Typing this phone's SMS code moves on to ModifyPasswordActivity without a separate
        // confirm tap.
        type(verify.get(), R.id.cev_code, smsCode(phone));
        ActivityController<ModifyPasswordActivity> modify = next(ModifyPasswordActivity.class);

        type(modify.get(), R.id.cev_password, "changed1");
        click(modify.get(), R.id.tv_confirm);
        assertLoggedOut();
        assertEquals(modify.get().getString(R.string.password_change_succeed), toast());
        // The login API accepts the new password, so the change reached the server.
        assertTrue(ResponseChecker.isSuccess(await(LoginApi.login(phone, "changed1", "device"))));
    }
}
