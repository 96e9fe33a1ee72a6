/*
 * Drives the registration and forgotten-password screens in Robolectric against the base class's
 * server, reading the SMS code the server recorded and checking what it stored. Several tests loop
 * s over 0 and 1 so one body checks both screens, with each screen's view ids kept in parallel
 * arrays indexed the same way. Asynchronous work is waited for through the base class's until
 * helper; callsDone reports when the shared OkHttp client has no call running. Toasts and dialogs
 * are read through Robolectric's shadows, which expose the latest one shown.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.EncodedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration and the forgotten password of the older version: SMS code from the server, MD5 password. */
public class AccountScreensTest extends OldScreensTestBase {

    @Test
    public void registerWithTheSmsCodeReturnsThePhoneToLogin() throws Exception {
        UserInfoRegisterActivity screen = Robolectric.buildActivity(UserInfoRegisterActivity.class).setup().get();
        final String phone = newPhone();
        type(screen, R.id.register_user_et_phone, phone);
        screen.findViewById(R.id.tv_code).performClick();
        // The code request is asynchronous; the code can be typed only after the server has
        // recorded one for this phone.
        until(() -> server.sentSmsCode(phone) != null);
        type(screen, R.id.register_code, server.sentSmsCode(phone));
        type(screen, R.id.register_user_password, "secret1");
        type(screen, R.id.register_user_password_again, "secret1");
        screen.findViewById(R.id.tv_register).performClick();
        // Registration ends in a dialog; the result is checked only after its positive button is
        // tapped and the main looper has run what that queued.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(phone, shadowOf(screen).getResultIntent().getStringExtra("phone"));
        // The server holds the MD5 of the password, so a match shows the screen hashed what was
        // typed before sending it.
        assertEquals(EncodedUtils.MD5("secret1"), server.account(phone).password);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeWithoutALogin() throws Exception {
        final String phone = signUpCached();
        // With the cache cleared nobody is logged in, so the reset has to succeed from the phone
        // and SMS code alone.
        clearCache();

        ForgetActivity screen = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.tv_code).performClick();
        until(() -> server.sentSmsCode(phone) != null);
        type(screen, R.id.code, server.sentSmsCode(phone));
        type(screen, R.id.et_passwprd, "secret2");
        type(screen, R.id.et_check_passwprd, "secret2");
        screen.findViewById(R.id.btn_reset_password).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("修改成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(EncodedUtils.MD5("secret2"), server.account(phone).password);
    }

    /** Both screens: an 11-digit phone before a code is asked for; passwords equal, 6 or more, and a code. */
    @Test
    public void phoneAndPasswordRulesStopTheCallsOnBothScreens() throws Exception {
        Activity[] screens = {Robolectric.buildActivity(UserInfoRegisterActivity.class).setup().get(),
                Robolectric.buildActivity(ForgetActivity.class).setup().get()};
        int[][] ids = { // phone, code, password, again, get code, submit
                {R.id.register_user_et_phone, R.id.register_code, R.id.register_user_password,
                        R.id.register_user_password_again, R.id.tv_code, R.id.tv_register},
                {R.id.et_phone, R.id.code, R.id.et_passwprd, R.id.et_check_passwprd, R.id.tv_code,
                        R.id.btn_reset_password}};
        for (int s = 0; s < 2; s++) {
            Activity screen = screens[s];
            int[] id = ids[s];
            String phone = newPhone();
            // Dropping the first digit leaves 10 digits, one short of the 11 required, so no code
            // is asked for and the button keeps its label.
            type(screen, id[0], phone.substring(1));
            screen.findViewById(id[4]).performClick();
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
            assertEquals("获取验证码", text(screen, id[4]));

            type(screen, id[0], phone);
            type(screen, id[1], "123456");
            type(screen, id[2], "secret1");
            type(screen, id[3], "secret2");
            screen.findViewById(id[5]).performClick();
            assertTrue(ShadowToast.showedToast("两次输入的密码不一致，请确认后重新输入"));
            // A mismatch empties both password fields, which is why the next step types them
            // again.
            assertEquals("", text(screen, id[2]));
            assertEquals("", text(screen, id[3]));

            // Five characters, one under the minimum of 6, in matching fields so only the length
            // rule can fire.
            type(screen, id[2], "12345");
            type(screen, id[3], "12345");
            screen.findViewById(id[5]).performClick();
            assertTrue(ShadowToast.showedToast("密码不能小于6位"));

            // Valid, matching passwords but an empty code; the screen must refuse, create no
            // account and stay open.
            type(screen, id[1], "");
            type(screen, id[2], "secret1");
            type(screen, id[3], "secret1");
            screen.findViewById(id[5]).performClick();
            assertEquals("请确认是否完善信息", ShadowToast.getTextOfLatestToast());
            assertNull(server.account(phone));
            assertFalse(screen.isFinishing());
        }
    }

    /**
     * Both screens: a second tap while the code counts down asks no second code nor speeds the count; the
     * screen stays through a visit to the messages app; the count stops at its end, starts at 60 again on
     * the next tap, and goes with the screen.
     */
    @Test
    public void oneCodeCountdownAtATimeOnBothScreens() throws Exception {
        for (int s = 0; s < 2; s++) {
            ActivityController<? extends Activity> controller = s == 0
                    ? Robolectric.buildActivity(UserInfoRegisterActivity.class).setup()
                    : Robolectric.buildActivity(ForgetActivity.class).setup();
            Activity screen = controller.get();
            // The handler is read so the test can check that no message with what 0 is left queued
            // once the count ends and once the screen is destroyed.
            Handler handler = s == 0 ? ((UserInfoRegisterActivity) screen).handler : ((ForgetActivity) screen).handler;
            // Registration needs a number the server does not know; the reset screen needs one
            // that is signed up.
            final String phone = s == 0 ? newPhone() : signUpCached();
            type(screen, s == 0 ? R.id.register_user_et_phone : R.id.et_phone, phone);
            screen.findViewById(R.id.tv_code).performClick();
            until(AccountScreensTest::callsDone);
            String sent = server.sentSmsCode(phone);
            screen.findViewById(R.id.tv_code).performClick();
            until(AccountScreensTest::callsDone);
            // An unchanged code shows the second tap during the countdown asked the server for
            // none.
            assertEquals(sent, server.sentSmsCode(phone));
            settle();
            // The label still reads 60 after settling, so the second tap neither restarted nor
            // doubled the count.
            assertEquals("已发送60秒", text(screen, R.id.tv_code));

            // Pausing, stopping and then restarting is the lifecycle of a visit to another app;
            // the screen must not finish on stop.
            controller.pause().stop();
            assertFalse(screen.isFinishing());
            controller.restart().start().resume();
            // settle(62) outlasts the count of 60, leaving two steps of margin for the last tick
            // to land.
            settle(62);
            assertEquals("再次获取验证码", text(screen, R.id.tv_code));
            assertFalse(handler.hasMessages(0));

            screen.findViewById(R.id.tv_code).performClick();
            until(AccountScreensTest::callsDone);
            settle();
            assertEquals("已发送60秒", text(screen, R.id.tv_code));
            // Destroying during a running count must remove the pending tick; a tick left queued
            // would run against a destroyed screen.
            controller.pause().stop().destroy();
            assertFalse(handler.hasMessages(0));
        }
    }

    /** Both screens: the server's refusal of the code is shown; a call that fails says so, not that the code is wrong. */
    @Test
    public void refusedCodeAndFailedCallAreShownOnBothScreens() throws Exception {
        Activity[] screens = {Robolectric.buildActivity(UserInfoRegisterActivity.class).setup().get(),
                Robolectric.buildActivity(ForgetActivity.class).setup().get()};
        int[][] ids = { // phone, code, password, again, submit
                {R.id.register_user_et_phone, R.id.register_code, R.id.register_user_password,
                        R.id.register_user_password_again, R.id.tv_register},
                {R.id.et_phone, R.id.code, R.id.et_passwprd, R.id.et_check_passwprd, R.id.btn_reset_password}};
        // Index 0 registers a fresh number; index 1 resets an account that already exists.
        String[] phones = {newPhone(), signUpCached()};
        for (int s = 0; s < 2; s++) {
            Activity screen = screens[s];
            int[] id = ids[s];
            type(screen, id[0], phones[s]);
            // A code the server never sent, so the submit is refused.
            type(screen, id[1], "000000");
            type(screen, id[2], "secret1");
            type(screen, id[3], "secret1");
            screen.findViewById(id[4]).performClick();
            until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

            // Reflection replaces the screen's own client with one whose interceptor throws, so
            // the next submit fails without reaching the server.
            Field client = screen.getClass().getDeclaredField("client");
            client.setAccessible(true);
            client.set(screen, new OkHttpClient.Builder().addInterceptor(chain -> {
                throw new IOException("offline");
            }).build());
            screen.findViewById(id[4]).performClick();
            // Waits for the toast to change from the refusal, then checks that it is the failure
            // message rather than the refusal shown again.
            until(() -> !"验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("服务器出了点小故障..", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Counts only calls on the client MyokHttp hands out; calls through another client, such as
     * the one swapped in above, are not seen here.
     */
    private static boolean callsDone() {
        return MyokHttp.getOkhttp().dispatcher().runningCallsCount() == 0;
    }
}
