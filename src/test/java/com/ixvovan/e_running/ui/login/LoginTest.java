/*
 * Walks the login flows through their screens, using the seed account, fresh phones and SMS codes
 * read from the test base. Each test starts from the choice screen built in the field initializer.
 * phoneStep and linkPhone carry a flow through the screens that each step opens. assertLoggedIn
 * checks that home was started, that the session holds the phone and, when a password is given,
 * that this password now logs in at the server. offline swaps the HTTP client held in a static
 * field, so the test that uses it puts the client back in a finally block.
 */
package com.ixvovan.e_running.ui.login;

import android.content.Intent;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.LoginApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.AuthResult;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.ui.ScreenTestBase;
import com.ixvovan.e_running.ui.home.HomeActivity;
import com.ixvovan.e_running.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the login choice to home: by phone and password, by a new phone's SMS code, by a
 * forgotten password, and by WeChat or Alipay with a phone to link.
 */
public class LoginTest extends ScreenTestBase {

    /**
     * Built anew for each test, since JUnit makes a new instance for every test; the flows check
     * at their end that this screen finishes.
     */
    private final ActivityController<PrepareLoginActivity> choice =
            Robolectric.buildActivity(PrepareLoginActivity.class).setup();

    /**
     * Opens the phone screen from the choice screen and submits the phone; which screen comes next
     * depends on whether the server knows the phone.
     */
    private ActivityController<PhoneVerifyActivity> phoneStep(String phone) {
        click(choice.get(), R.id.fl_phone_login);
        ActivityController<PhoneVerifyActivity> phoneVerify = next(PhoneVerifyActivity.class);
        type(phoneVerify.get(), R.id.cev_phone, phone);
        click(phoneVerify.get(), R.id.tv_next);
        return phoneVerify;
    }

    /** Types the SMS code the screen asked for, which leads on. */
    private static void typeCode(ActivityController<?> screen, String phone) {
        // The code is looked up by phone, so this must run only after the screen has asked for
        // one.
        type(screen.get(), R.id.cev_code, smsCode(phone));
    }

    private static void assertLoggedIn(String phone, String password) {
        started(HomeActivity.class);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(phone, UserSession.getPhone());
        // A null password skips the server check; callers pass null where the flow set no new
        // password.
        if (password != null) {
            assertTrue(ResponseChecker.isSuccess(await(LoginApi.login(phone, password, "device"))));
        }
    }

    @Test
    public void phoneLoginOfAKnownPhone() {
        ActivityController<PhoneVerifyActivity> phoneVerify = phoneStep(SEED_PHONE);
        ActivityController<LoginActivity> login = next(LoginActivity.class);
        assertEquals(login.get().getString(R.string.account_format) + SEED_PHONE,
                ((TextView) login.get().findViewById(R.id.tv_account)).getText().toString());

        type(login.get(), R.id.cev_password, "12345");
        click(login.get(), R.id.tv_login);
        // Five characters is one short of the six the screen requires, so it stops before any call
        // and starts nothing.
        assertEquals(login.get().getString(R.string.password_can_not_be_less_than_six), toast());
        assertNull(startedIntent());

        type(login.get(), R.id.cev_password, SEED_PASSWORD);
        click(login.get(), R.id.tv_login);
        assertLoggedIn(SEED_PHONE, null);
        // All three screens of the flow must close once home is reached, so that back does not
        // return to login.
        assertTrue(login.get().isFinishing() && phoneVerify.get().isFinishing() && choice.get().isFinishing());
    }

    @Test
    public void registrationOfANewPhone() {
        String phone = newPhone();
        ActivityController<PhoneVerifyActivity> phoneVerify = phoneStep(phone);
        // The confirmation dialog appears only after the server answers that the phone is new,
        // hence the wait on its tag.
        idleUntil(() -> phoneVerify.get().getSupportFragmentManager()
                .findFragmentByTag("modify_password_valicate_dialog") != null);
        confirm(phoneVerify.get(), "modify_password_valicate_dialog");

        ActivityController<RegisterVerifyCodeActivity> verify = next(RegisterVerifyCodeActivity.class);
        typeCode(verify, phone);
        ActivityController<RegisterSetPasswordActivity> setPassword = next(RegisterSetPasswordActivity.class);
        // These screens close as soon as the code is accepted, before the password is set.
        assertTrue(phoneVerify.get().isFinishing() && choice.get().isFinishing());

        type(setPassword.get(), R.id.cev_password, "abc123");
        click(setPassword.get(), R.id.tv_confirm);
        assertLoggedIn(phone, "abc123");
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        // The new account's session is cleared, so the login screen starts signed out with the
        // phone passed in as an extra.
        String phone = signUp().getPhone();
        UserSession.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();

        click(login, R.id.tv_forget_password);
        confirm(login, "modify_password_valicate_dialog");
        ActivityController<ModifyPasswordVerifyActivity> verify = next(ModifyPasswordVerifyActivity.class);
        // Unlike registration, here the code is sent by a tap, and settle lets that call finish
        // before the code is read.
        click(verify.get(), R.id.tv_send_code);
        settle();
        typeCode(verify, phone);
        ActivityController<ModifyPasswordActivity> modify = next(ModifyPasswordActivity.class);
        assertTrue(login.isFinishing());

        type(modify.get(), R.id.cev_password, "new-secret");
        click(modify.get(), R.id.tv_confirm);
        assertLoggedIn(phone, "new-secret");
    }

    /** A new WeChat or Alipay user links a new phone by its SMS code. */
    private void linkPhone(int loginType) {
        ActivityController<RelationPhoneActivity> relation = next(RelationPhoneActivity.class);
        // The login type is 1 for WeChat and 2 for Alipay, as the two sign-in tests pass it; a
        // missing extra would read as 0.
        assertEquals(loginType, relation.get().getIntent().getIntExtra("login_type", 0));
        String phone = newPhone();
        type(relation.get(), R.id.cev_phone, phone);
        click(relation.get(), R.id.tv_next);
        confirm(relation.get(), "modify_password_valicate_dialog");

        ActivityController<ValidateRelationPhoneActivity> validate = next(ValidateRelationPhoneActivity.class);
        typeCode(validate, phone);
        assertLoggedIn(phone, null);
        assertTrue(relation.get().isFinishing() && choice.get().isFinishing());
    }

    @Test
    public void weixinSignInOfANewUser() {
        click(choice.get(), R.id.fl_weixin_login);
        WXEntryActivity entry = next(WXEntryActivity.class).get();
        // The WeChat entry screen finishes at once and starts the choice screen again with its
        // answer.
        assertTrue(entry.isFinishing());
        Intent code = started(PrepareLoginActivity.class);
        // Pause, new intent, then resume hands that answer to the existing choice screen, the way
        // Android delivers an intent to a running activity.
        choice.pause().newIntent(code).resume();
        linkPhone(1);
    }

    @Test
    public void alipaySignInOfANewUser() {
        click(choice.get(), R.id.fl_alipay_login);
        // For Alipay the click leads straight to phone linking, with no entry screen in between.
        linkPhone(2);
    }

    /** The network down (true) or back: every server call fails as with no connection. */
    private static void offline(boolean down) throws Exception {
        Field client = MyokHttp.class.getDeclaredField("client");
        client.setAccessible(true);
        // The interceptor throws before any request leaves, raising the same exception a refused
        // connection gives.
        client.set(null, down ? new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new ConnectException("network is unreachable");
        }).build() : null);
    }

    @Test
    public void aPhoneLinkThatFailsForWantOfTheNetworkSaysSo() throws Exception {
        runCallsInPlace();
        for (int loginType : new int[]{1, 2}) {
            // Toasts are reset on each turn, so the second turn cannot read the first turn's
            // toast.
            ShadowToast.reset();
            String phone = newPhone();
            ActivityController<ValidateRelationPhoneActivity> validate = Robolectric.buildActivity(
                    ValidateRelationPhoneActivity.class, new Intent().putExtra("login_type", loginType)
                            .putExtra("phone", phone).putExtra("token", "token").putExtra("opne_id", "open")).setup();
            // Settling before going offline lets the screen's start-up work finish while the
            // network is still up.
            settle();
            offline(true);
            // The finally block restores the client even when typing fails, so later tests can
            // still reach the server.
            try {
                typeCode(validate, phone);
                settle();
            } finally {
                offline(false);
            }
            // The message names the login type, so a failure shows which turn of the loop broke.
            assertEquals("login type " + loginType, validate.get().getString(R.string.network_error), toast());
            assertNull(startedIntent());
        }
    }

    @Test
    public void wrongInputIsRefused() {
        // a short phone
        click(choice.get(), R.id.fl_phone_login);
        PhoneVerifyActivity phoneVerify = next(PhoneVerifyActivity.class).get();
        // Seven digits is too short for a phone, so the screen refuses it before making any call.
        type(phoneVerify, R.id.cev_phone, "1380013");
        click(phoneVerify, R.id.tv_next);
        assertEquals(phoneVerify.getString(R.string.phone_get_code_pormpt), toast());

        // a wrong password: the server's message, no session
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("phone", SEED_PHONE)).setup().get();
        type(login, R.id.cev_password, "654321");
        click(login, R.id.tv_login);
        // Waits for a toast other than the phone prompt left over from above, which is the
        // server's answer.
        idleUntil(() -> toast() != null && !toast().equals(phoneVerify.getString(R.string.phone_get_code_pormpt)));
        assertEquals("密码错误", toast());
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());

        // a wrong SMS code
        String phone = newPhone();
        RegisterVerifyCodeActivity verify = Robolectric.buildActivity(RegisterVerifyCodeActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        settle();
        String code = smsCode(phone);
        // Any code other than the real one: 000000, or 111111 if the real code happens to be
        // 000000.
        type(verify, R.id.cev_code, code.equals("000000") ? "111111" : "000000");
        settle();
        assertEquals(verify.getString(R.string.sms_error_wrong_code), toast());
        assertNull(startedIntent());

        // linking screens without their sign-in finish at once
        assertTrue(Robolectric.buildActivity(RelationPhoneActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ValidateRelationPhoneActivity.class,
                new Intent().putExtra("login_type", 1)).setup().get().isFinishing());

        // Alipay's answers: a cancel has no codes, a success quoted ones
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        AuthResult cancelled = new AuthResult(answer, true);
        assertEquals("6001", cancelled.getResultStatus());
        // With no result string, the code comes back empty rather than null.
        assertEquals("", cancelled.getResultCode());
        answer.put("resultStatus", "9000");
        // The result holds &-separated key=value pairs with quoted values, and the getters return
        // the values unquoted; for example, auth_code="A1" gives A1.
        answer.put("result", "success=\"true\"&auth_code=\"A1\"&result_code=\"200\"");
        AuthResult approved = new AuthResult(answer, true);
        assertEquals("200", approved.getResultCode());
        assertEquals("A1", approved.getAuthCode());
    }
}
