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
        until(screen::isFinishing);

        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(get(MyokHttp.FEED_BACK_URL).contains("站牌上的时间看不清"));
    }

    /** A contact, when given, is longer than 10 characters; without feedback nothing is sent. */
    @Test
    public void shortContactOrNoFeedbackSendsNothing() {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(screen, R.id.ed_feedback, "太挤了");
        type(screen, R.id.ed_phone, "1380013800");
        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.ed_feedback, "");
        type(screen, R.id.ed_phone, "");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }
}
