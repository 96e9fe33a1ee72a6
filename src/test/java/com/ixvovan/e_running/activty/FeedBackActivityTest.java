/*
 * Checks the feedback screen against the base class's server: a logged-in submit reaches it and
 * closes the screen, a submit with no cached token is refused with a message, and the screen's own
 * input rules stop a submit before any call is made.
 */
package com.ixvovan.e_running.activty;

import android.os.Looper;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.http.MyokHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackActivityTest extends OldScreensTestBase {

    @Test
    public void feedbackReachesTheServerAndTheScreenCloses() throws Exception {
        logIn();
        final FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(screen, R.id.ed_feedback, "站牌上的时间看不清");
        type(screen, R.id.ed_phone, SEED_PHONE);
        screen.findViewById(R.id.btn_submit).performClick();
        // Waiting on isFinishing covers the asynchronous call; the toast is read only after the
        // screen has closed.
        until(screen::isFinishing);

        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Reads back what the server holds at the feedback URL and checks both the text and the
        // contact field arrived in its JSON.
        String thread = get(MyokHttp.FEED_BACK_URL);
        assertTrue(thread.contains("站牌上的时间看不清"));
        assertTrue(thread, thread.contains("\"contact\":\"" + SEED_PHONE + "\""));
    }

    /** Nobody logged in (no token cached): the server refuses the feedback, and the screen says so. */
    @Test
    public void feedbackWithoutALoginIsRefused() throws Exception {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(screen, R.id.ed_feedback, "太挤了");
        screen.findViewById(R.id.btn_submit).performClick();
        until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("反馈失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** A contact, when given, is longer than 10 characters; without feedback nothing is sent. */
    @Test
    public void shortContactOrNoFeedbackSendsNothing() {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(screen, R.id.ed_feedback, "太挤了");
        // Ten characters, while the rule needs more than 10, so the screen refuses this contact
        // before sending anything.
        type(screen, R.id.ed_phone, "1380013800");
        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.ed_feedback, "");
        type(screen, R.id.ed_phone, "");
        screen.findViewById(R.id.btn_submit).performClick();
        // Still one toast: with empty feedback nothing is sent and no new message appears.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }
}
