/*
 * Checks how the recharge screen's WebViewClient treats the top-up page's links: which links it
 * takes over for payment, what each payment answer shows, and how back moves through the page
 * history. Both tests log in the seed account first, because the first page loaded carries the
 * session user's balance. The first test follows one answer out through WXPayEntryActivity and
 * back through newIntent, and two others that are answered in place. The second test checks that
 * malformed top-up links start nothing and show no toast.
 */
package com.ixvovan.e_running.ui.recharge;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ApiTestBase;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeActivityTest extends ApiTestBase {
    /**
     * Base address shared by the loaded page and every link handed to the client.
     */
    private static final String PAGE = "https://www.topup.example/";

    @Test
    public void topupLinksPayThroughWeixinAndAlipayAndAreAnsweredUnpaid() {
        runCallsInPlace();
        logIn(SEED_PHONE, SEED_PASSWORD);
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class).setup();
        RechargeActivity activity = screen.get();
        WebView web = activity.findViewById(R.id.wv_web);
        // The page loaded first is PAGE + "recharge.html?bal=" followed by the logged-in user's
        // balance.
        assertEquals(PAGE + "recharge.html?bal=" + UserSession.getUser().getBalance(), shadowOf(web).getLastLoadedUrl());
        WebViewClient page = shadowOf(web).getWebViewClient();

        // WeChat answers through WXPayEntryActivity, which hands the answer back to this screen
        assertTrue(page.shouldOverrideUrlLoading(web, PAGE + "topup-20-0"));
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        Intent back = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), back.getComponent().getClassName());
        // newIntent delivers the answer to the screen that is already running, which then shows
        // pay_is_cancel.
        screen.newIntent(back);
        assertEquals(activity.getString(R.string.pay_is_cancel), ShadowToast.getTextOfLatestToast());

        // The "-1" and "-2" links are answered on this screen without starting anything, each with
        // its own toast.
        assertTrue(page.shouldOverrideUrlLoading(web, PAGE + "topup-20-1"));
        assertEquals(activity.getString(R.string.user_cancel), ShadowToast.getTextOfLatestToast());

        assertTrue(page.shouldOverrideUrlLoading(web, PAGE + "topup-20-2"));
        assertEquals(activity.getString(R.string.data_error_try_again_later), ShadowToast.getTextOfLatestToast());
        // None of the three answers adds the "paySuccess" fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("paySuccess"));
    }

    @Test
    public void otherLinksLoadMalformedTopupLinksPayNothingAndBackWalksThePageHistory() {
        runCallsInPlace();
        logIn(SEED_PHONE, SEED_PASSWORD);
        RechargeActivity activity = Robolectric.setupActivity(RechargeActivity.class);
        WebView web = activity.findViewById(R.id.wv_web);
        WebViewClient page = shadowOf(web).getWebViewClient();
        // The toast count is read here so the checks below can show that the malformed links added
        // none.
        int toasts = ShadowToast.shownToastCount();

        // Only a link outside the top-up form returns false, which leaves the WebView to load it.
        assertFalse(page.shouldOverrideUrlLoading(web, PAGE + "help.html"));
        // A top-up link with its last part missing, or with a non-numeric last part, is still
        // consumed (true) but pays nothing.
        assertTrue(page.shouldOverrideUrlLoading(web, PAGE + "topup-20"));
        assertTrue(page.shouldOverrideUrlLoading(web, PAGE + "topup-20-x"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // With history, back goes back one page and leaves the screen open; with none, back
        // finishes the screen.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
