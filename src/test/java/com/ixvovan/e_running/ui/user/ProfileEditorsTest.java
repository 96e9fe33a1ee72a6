/*
 * Drives the profile editors end to end: each test signs up through the inherited helpers, opens
 * the name, age and gender editors and checks the outcome in three places, which are the server's
 * account record, the UserSession user and the user info screen that stays open underneath. Saves
 * that reach the server finish the editor only after asynchronous work, so those steps wait on
 * isFinishing. Refusals are checked right after the click, with no waiting.
 */
package com.ixvovan.e_running.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.ui.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.server.EbusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileEditorsTest extends ScreenTestBase {

    /** Taps the option button on the user screen and opens the editor it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openEditor(UserInfoActivity info, int optionId) {
        // The click makes the user screen start the editor. Its intent is taken back from the
        // shadow and replayed into a fully set-up activity, so the editor gets the same extras it
        // would get in the app.
        info.findViewById(optionId).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        try {
            // T is inferred from the caller's variable and the cast is unchecked, so an editor of
            // another class fails with a ClassCastException at the caller's assignment. If no
            // activity was started, the intent is null and this line throws a
            // NullPointerException.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so that a bad class name fails the test as an assertion, without a throws
            // clause on every caller.
            throw new AssertionError(e);
        }
    }

    private static void save(Activity editor) {
        // The title bar's menu button is the editors' save action in every test here.
        editor.findViewById(R.id.tb_menu).performClick();
    }

    @Test
    public void eachEditorSavesOnTheServerAndInTheSessionAndUpdatesTheUserScreen() {
        User me = signUp();
        EbusServer.Account account = server.account(me.getPhone());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(me.getName(), text(info, R.id.tv_name));

        ModifyNameActivity name = openEditor(info, R.id.ob_name);
        ((EditText) name.findViewById(R.id.cev_modify_name)).setText("小红");
        save(name);
        // Saving goes through the server asynchronously, so the assertions wait until the editor
        // closes itself. Checking earlier would see the old values.
        idleUntil(name::isFinishing);
        assertEquals("小红", account.name);
        assertEquals("小红", UserSession.getUser().getName());
        // The user screen was never recreated, so it must pick up the change while still open.
        assertEquals("小红", text(info, R.id.tv_name));

        ModifyAgeActivity age = openEditor(info, R.id.ob_age);
        ((EditText) age.findViewById(R.id.cev_modify_age)).setText("30");
        save(age);
        idleUntil(age::isFinishing);
        assertEquals(30, account.age);
        assertEquals(30, UserSession.getUser().getAge());
        // The age is entered as text, stored as an int and shown again as text.
        assertEquals("30", text(info, R.id.tv_age));

        ModifyGenderActivity gender = openEditor(info, R.id.ob_gender);
        ListView list = gender.findViewById(R.id.lv_gender_list);
        // Clicks the second row (position 1, id 1). The assertions below show it is stored as
        // gender code 2 and shown by its label.
        list.performItemClick(list.getChildAt(1), 1, 1);
        save(gender);
        idleUntil(gender::isFinishing);
        assertEquals(2, account.gender);
        assertEquals(2, UserSession.getUser().getGender());
        assertEquals("女", text(info, R.id.tv_gender));
    }

    @Test
    public void editorsRefuseEmptyValuesKeepUnchangedOnesAndShowServerRefusals() {
        User me = signUp();
        EbusServer.Account account = server.account(me.getPhone());

        ModifyNameActivity name = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.cev_modify_name)).setText("");
        save(name);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Refusals show a toast and keep the editor open right after the click, so no idling is
        // needed before these checks.
        assertFalse(name.isFinishing());

        ModifyAgeActivity age = Robolectric.buildActivity(ModifyAgeActivity.class).setup().get();
        ((EditText) age.findViewById(R.id.cev_modify_age)).setText("");
        save(age);
        assertEquals("年龄不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(age.isFinishing());

        // a new account has no gender: saving without a choice asks for one
        ModifyGenderActivity gender = Robolectric.buildActivity(ModifyGenderActivity.class).setup().get();
        // Nothing is picked in the list before saving.
        save(gender);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertFalse(gender.isFinishing());

        // an unchanged name closes without asking the server
        name = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        save(name);
        // Nothing was typed, so the editor still holds the session's current name. isFinishing is
        // already true right after the click.
        assertTrue(name.isFinishing());

        // the title bar's back button closes an editor
        name = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        name.findViewById(R.id.tb_nav).performClick();
        assertTrue(name.isFinishing());

        // the server's refusal (no login) is shown and nothing changes
        UserSession.saveAuthorizationId("expired");
        age = Robolectric.buildActivity(ModifyAgeActivity.class).setup().get();
        ((EditText) age.findViewById(R.id.cev_modify_age)).setText("41");
        save(age);
        // Waits for the refusal toast, then drains the main looper so any work posted after it has
        // run before checking that the editor stayed open.
        idleUntil(() -> "没有登录,或登录已超时".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(age.isFinishing());
        // 0 is a new account's age on both sides, so the refused 41 reached neither.
        assertEquals(0, account.age);
        assertEquals(0, UserSession.getUser().getAge());
    }
}
