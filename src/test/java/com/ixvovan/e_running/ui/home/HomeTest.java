/*
 * Logs in with the seed account, marks messages as unread and builds Home through its full
 * lifecycle, then checks the drawer header. It checks the name, the phone and the message dot,
 * then the balance and the ad once their loads arrive. Each click that should open a screen is
 * checked with started, in click order, so each assertion relies on the previous click's intent
 * having been taken. The single controller field is shared with the teardown, which drives the
 * same instance the test built.
 */
package com.ixvovan.e_running.ui.home;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.ui.ScreenTestBase;
import com.ixvovan.e_running.ui.bill.BillActivity;
import com.ixvovan.e_running.ui.coupon.CouponActivity;
import com.ixvovan.e_running.ui.invite.InviteFriendsActivity;
import com.ixvovan.e_running.ui.message.PushMessagesActivity;
import com.ixvovan.e_running.ui.recharge.RechargeActivity;
import com.ixvovan.e_running.ui.search.SearchActivity;
import com.ixvovan.e_running.ui.settings.SettingsActivity;
import com.ixvovan.e_running.ui.user.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Home's drawer: the user, the balance and the ad, and the screens its items open.
 */
public class HomeTest extends ScreenTestBase {

    /**
     * Assigned inside the test, so that closeHome can take this same instance from pause through
     * destroy.
     */
    private ActivityController<HomeActivity> controller;

    /** Closed, as Home takes the app's events and starts loads that would reach the next tests. */
    @After
    public void closeHome() {
        // The lifecycle steps go in Android's order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void drawerShowsTheUserAndBalanceAndOpensEachScreen() {
        // Both the login and the unread flag come before setup, because the header is asserted
        // right after the activity is created.
        User user = logIn(SEED_PHONE, SEED_PASSWORD);
        UserSession.setUnreadMessages(true);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The header is index 0 of the NavigationView's headers, and every drawer item below is
        // looked up inside it rather than in the activity's main layout.
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(user.getName(), ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(SEED_PHONE, ((TextView) header.findViewById(R.id.tv_phone)).getText().toString());
        View dot = header.findViewById(R.id.dv_message_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());

        // the account comes 5 s after the start
        settle(5);
        TextView balance = header.findViewById(R.id.tv_money);
        // Even after settle, the test polls for the account. The expected text is formatted with
        // the same string resource and balance that the screen uses, so the check holds for any
        // seed balance.
        idleUntil(() -> UserSession.getAccount() != null);
        assertEquals(home.getString(R.string.amount_format2, UserSession.getAccount().getBalance()),
                balance.getText().toString());

        // so does the ad; a tap opens the screen of its action (the seed's first ad: top up)
        View ad = header.findViewById(R.id.iv_ad);
        // The ad is waited on by its visibility. performClick returns true only when a click
        // listener handled the tap.
        idleUntil(() -> ad.getVisibility() == View.VISIBLE);
        assertTrue(ad.performClick());
        started(RechargeActivity.class);

        // the left button sets the drawer sliding open
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            // Records the latest state in a one-element array, because a local captured by the
            // anonymous class must be effectively final.
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        click(home, R.id.tbib_left);
        // The expected state is SETTLING and not open, because no animation frames have advanced
        // yet and the drawer is only starting to slide.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        click(home, R.id.tbib_right);
        started(SearchActivity.class);

        // Pairs of a header item id and the screen its click should start. They are walked in this
        // order, with messages fifth, before the dot check below.
        Object[][] items = {
                {R.id.ob_user, UserInfoActivity.class},
                {R.id.ob_recharge, RechargeActivity.class},
                {R.id.ob_coupon, CouponActivity.class},
                {R.id.ob_income_and_expenditure_records, BillActivity.class},
                {R.id.ob_message_list, PushMessagesActivity.class},
                {R.id.ob_share, InviteFriendsActivity.class},
                {R.id.ob_settings, SettingsActivity.class}};
        for (Object[] item : items) {
            assertTrue(header.findViewById((Integer) item[0]).performClick());
            // The unchecked cast is bounded by the table above, whose second column holds only
            // activity classes.
            started((Class<? extends Activity>) item[1]);
        }
        // opening the messages read them
        assertEquals(View.GONE, dot.getVisibility());
        // Both the view and the session flag are checked, so opening the messages must clear the
        // stored state and not only hide the dot.
        assertFalse(UserSession.hasUnreadMessages());
    }
}
