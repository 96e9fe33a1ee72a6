/*
 * Walks the older version's login, the home tabs and the screens home leads to, against the base
 * class's server, checking what the screens show and what the server and the cache hold
 * afterwards. Tests that need a user call logIn or signUpCached first, and the map tests call fix
 * before home is built. Started screens are checked by class name through nextStarted, and when a
 * test goes further it builds the next screen itself from the captured intent. Each test that
 * builds home runs its controller through destroy before it ends.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.msg.CodeMessage;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.view.HomeViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, home and what its pages lead to, in the older version. */
public class OldHomeScreensTest extends OldScreensTestBase {

    @Test
    public void loginWithTheMd5PasswordOpensHomeWithItsTabs() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, SEED_PHONE);
        type(login, R.id.et_password, SEED_PASSWORD);
        ((CheckBox) login.findViewById(R.id.check_box)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        until(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted(login));
        // A successful login leaves a token and the server's name for the account in the cache.
        assertNotNull(CacheUtils.getString("authorizationId"));
        assertEquals(server.account(SEED_PHONE).name, CacheUtils.getString("name"));

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        final HomeViewPager pages = (HomeViewPager) home.findViewById(R.id.vp_home);
        assertNotNull(home.findViewById(R.id.tv_search));
        ((RadioButton) home.findViewById(R.id.rb_line)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.findViewById(R.id.linePoint));
        // The balance arrives asynchronously and is cached as a string, so it is parsed and
        // compared as a double within 0.001.
        until(() -> CacheUtils.getString("money") != null);
        assertEquals(server.account(SEED_PHONE).balance, Double.parseDouble(CacheUtils.getString("money")), 0.001);

        ((RadioButton) home.findViewById(R.id.rb_home_code)).setChecked(true);
        assertEquals(1, pages.getCurrentItem());
        // getCode is called directly; the code image appears only when its request has answered.
        home.getCode();
        final ImageView code = (ImageView) home.findViewById(R.id.iv_code);
        until(() -> code.getDrawable() != null);
        // The code page shows the same cached balance text, compared as the string it was cached
        // as.
        assertEquals(CacheUtils.getString("money"), text(pages, R.id.tv_omoney));

        ((RadioButton) home.findViewById(R.id.rb_home_user)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages.getCurrentItem());
        // Views are looked up under the pager, since each page's views are its children.
        assertEquals(SEED_PHONE, text(pages, R.id.tv_phone));
        home.findViewById(R.id.layout_person).performClick();
        assertEquals(UserInfoActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.my_wallet).performClick();
        assertEquals(MyWalletActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.user_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(home));
        controller.pause().stop().destroy();
    }

    @Test
    public void aLineFoundByNameIsDrawnOnTheMap() throws Exception {
        // Home is built only after fix and logIn, and the search waits until home has cached the
        // city code.
        fix(30.2583, 120.1682);
        logIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        until(() -> "0571".equals(CacheUtils.getString("cityCode")));
        type(home, R.id.tv_search, "1路");
        home.findViewById(R.id.iv_find).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals("1路", search.getStringExtra("busName"));

        BusListActivity lines = Robolectric.buildActivity(BusListActivity.class, search).setup().get();
        final ListView list = (ListView) lines.findViewById(R.id.lv_buslist);
        until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount()); // both directions
        assertEquals("1路(城站火车站--黄龙体育中心)", list.getAdapter().getItem(0));
        // Tapping the first line starts the map screen, which is then built without that intent;
        // its on-screen markers must include the line's end stops and one stop between them.
        shadowOf(list).performItemClick(0);
        assertEquals(GDMapActivity.class.getName(), nextStarted(lines));

        GDMapActivity map = Robolectric.buildActivity(GDMapActivity.class).setup().get();
        List<String> titles = new ArrayList<>();
        for (Marker marker : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("城站火车站", "龙翔桥", "黄龙体育中心")));
        controller.pause().stop().destroy();
    }

    @Test
    public void nearbyBusesListTheStopsAroundTheFixWithTheirLines() throws Exception {
        // Threads alive before the test are noted, so only timer threads started during the test
        // are waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        fix(30.2583, 120.1682);
        logIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        until(() -> "杭州市".equals(CacheUtils.getString("city")));
        home.findViewById(R.id.tv_nearby).performClick();
        Intent nearby = shadowOf(home).getNextStartedActivity();
        // Home is destroyed before the nearby screen opens; the wait below passes only once no
        // timer thread started since the test began is still alive.
        controller.pause().stop().destroy();
        // the GPS uploads that Home's fix scheduled (a timer each) end with Home
        until(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                    return false;
                }
            }
            return true;
        });

        NearBusListActivity screen = Robolectric.buildActivity(NearBusListActivity.class, nearby).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_nearby);
        until(() -> list.getAdapter().getCount() > 0);
        assertEquals("附近公交的搜索结果", text(screen, R.id.tv_replace));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("龙翔桥", text(first, R.id.tv_bus_name));
        assertEquals("距离你0米", text(first, R.id.tv_dis));
        assertEquals("1路;1路;", text(first, R.id.tv_bus_station)); // both directions stop there
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("武林广场", text(second, R.id.tv_bus_name));
        // Each line is listed once per direction, so a stop served by two lines shows four
        // entries.
        assertEquals("1路;1路;K2路;K2路;", text(second, R.id.tv_bus_station));
    }

    @Test
    public void userInfoEditReachesTheServer() throws Exception {
        String phone = signUpCached();
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        final UserInfoActivity screen = controller.get();
        assertEquals(phone, text(screen, R.id.userinfo_modify_phone));
        // The name field stays read-only until the edit control is tapped.
        assertFalse(screen.findViewById(R.id.userinfo_modify_name).isEnabled());
        screen.findViewById(R.id.date).performClick();
        assertTrue(screen.findViewById(R.id.userinfo_modify_name).isEnabled());
        type(screen, R.id.userinfo_modify_name, "小红");
        type(screen, R.id.userinfo_modify_age, "31");
        // Gender is typed as text and stored by the server as a number, here 1.
        type(screen, R.id.userinfo_modify_gender, "男");
        screen.findViewById(R.id.btn_modify_check).performClick();
        until(screen::isFinishing);

        assertEquals("小红", server.account(phone).name);
        assertEquals(31, server.account(phone).age);
        assertEquals(1, server.account(phone).gender);
        // Saving finishes the screen and starts home.
        assertEquals(HomeActivity.class.getName(), nextStarted(screen));
        controller.pause().stop().destroy();
    }

    /** A login the server no longer knows: the screen's refresh brings no user, and the screen comes back. */
    @Test
    public void userInfoWithAnExpiredLoginComesBack() throws Exception {
        CacheUtils.saveAccount(SEED_PHONE, "小明");
        // A token the server does not know, alongside a cached name for the screen to show.
        CacheUtils.saveAuthorizationId("expired");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // The screen's private json field is polled by reflection to tell when its refresh has
        // answered.
        final Field reply = UserInfoActivity.class.getDeclaredField("json");
        reply.setAccessible(true);
        until(() -> reply.get(controller.get()) != null);
        // A full stop and resume after that answer must still show the cached name.
        controller.pause().stop().start().resume();
        assertEquals("小明", text(controller.get(), R.id.userinfo_modify_name));
        controller.pause().stop().destroy();
    }

    /** Nobody logged in: home and its user page ask the server without a token, and home leads to login. */
    @Test
    public void homeWithoutALoginLeadsToLogin() throws Exception {
        // Uncaught exceptions from other threads are collected instead of ending the run, so the
        // assertion below can print them.
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        final UserPolls userPolls = new UserPolls();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The subscriber collects the user page's replies from the default EventBus; finally
        // unregisters it and restores the old handler even when an assertion fails.
        EventBus.getDefault().register(userPolls);
        try {
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            ((RadioButton) controller.get().findViewById(R.id.rb_home_user)).setChecked(true);
            // Stops at the first crash, or once a reply carrying user info has arrived and a
            // dialog is showing.
            until(() -> !crashes.isEmpty() || !userPolls.replies.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("[]", crashes.toString());
            assertEquals("登录已过期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LoginActivity.class.getName(), nextStarted(controller.get()));
            controller.pause().stop().destroy();
        } finally {
            EventBus.getDefault().unregister(userPolls);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The user page's account replies, as it posts them. */
    public static class UserPolls {
        /**
         * A thread-safe list, since the test thread polls it while posts may come from another
         * thread.
         */
        final List<CodeMessage> replies = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(CodeMessage message) {
            // Only replies that carry user info are kept.
            if (message.getUserInfo() != null) {
                replies.add(message);
            }
        }
    }

    @Test
    public void settingsLeadToPasswordAndFeedbackAndLogOut() throws Exception {
        logIn();
        String token = CacheUtils.getString("authorizationId");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.modify_password).performClick();
        assertEquals(ForgetActivity.class.getName(), nextStarted(screen));
        screen.findViewById(R.id.feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextStarted(screen));

        screen.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(screen));
        // Logging out leaves the cached token empty.
        assertEquals("", CacheUtils.getString("authorizationId"));
        // The old token is put back and the user-info request polled until it answers 401, showing
        // the logout also ended the token on the server.
        CacheUtils.saveAuthorizationId(token);
        until(() -> get(MyokHttp.GET_USER_INFO_URL).contains("\"code\":401"));
    }

    /** Password of 6 or more, the agreement ticked, a right password; the agreement and registration links. */
    @Test
    public void loginRulesAndLinks() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, SEED_PHONE);
        // Each tap meets the next rule in order: length first, then the agreement, then the
        // server's check of the password.
        type(login, R.id.et_password, "12345");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "654321");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请确定同意用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.check_box)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password keeps the screen open and starts nothing.
        until(() -> "登录失败，请确认账号与密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));

        login.findViewById(R.id.tv_agreement).performClick();
        Intent agreement = shadowOf(login).getNextStartedActivity();
        UserAgreeMentActivity page = Robolectric.buildActivity(UserAgreeMentActivity.class, agreement).setup().get();
        assertEquals(UserAgreeMentActivity.AGREEMENT_URL,
                shadowOf((WebView) page.findViewById(R.id.wv_user)).getLastLoadedUrl());

        login.findViewById(R.id.tv_register).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(UserInfoRegisterActivity.class.getName(), register.getComponent().getClassName());
        // Returning an OK result with a phone extra fills the phone field, as a finished
        // registration would.
        shadowOf(login).receiveResult(register, Activity.RESULT_OK, new Intent().putExtra("phone", "13700000099"));
        assertEquals("13700000099", text(login, R.id.et_phone));
    }

    /** A token the server no longer knows: home says once that the login expired and leads back to login. */
    @Test
    public void expiredLoginLeadsFromHomeToLogin() throws Exception {
        CacheUtils.saveAuthorizationId("expired");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits for both the dialog and the end of all calls on the shared client, so a second 401
        // has had its chance to open another dialog.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && MyokHttp.getOkhttp().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // once, though its first two polls answer 401
        assertEquals("登录已过期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(controller.get()));

        // A single space counts as empty input for the search.
        type(controller.get(), R.id.tv_search, " ");
        controller.get().findViewById(R.id.iv_find).performClick();
        assertEquals("输入结果不能为空", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /** Nothing starts these: the guide leads to login on first use, else home; the route map opens. */
    @Test
    public void guideAndRouteMapOpen() throws Exception {
        // Runs once as a first use and once after it, expecting login and then home.
        for (boolean firstLogin : new boolean[]{true, false}) {
            CacheUtils.setBoolean("is_first_login", firstLogin);
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
            ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
            assertEquals(4, pages.getAdapter().getCount());
            // Moving to the fourth and last page is what leaves the guide.
            pages.setCurrentItem(3);
            settle();
            assertEquals((firstLogin ? LoginActivity.class : HomeActivity.class).getName(), nextStarted(guide));
            assertTrue(guide.isFinishing());
        }
        ActivityController<RouteLineGDMapActivity> map = Robolectric.buildActivity(RouteLineGDMapActivity.class).setup();
        assertNotNull(map.get().findViewById(R.id.map));
        map.pause().stop().destroy();
    }
}
