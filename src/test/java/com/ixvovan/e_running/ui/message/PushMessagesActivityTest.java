/*
 * Stores push messages in the news repository, opens the messages screen and checks the list
 * order, where each row leads, the clear menu and the empty view. The repository instance is
 * obtained for the application and is shared by the tests and the screen, so rows added here show
 * in the list. After each test the screen is destroyed first and the repository closed second.
 */
package com.ixvovan.e_running.ui.message;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.NewsRepository;
import com.ixvovan.e_running.event.MessageAddedEvent;
import com.ixvovan.e_running.ui.coupon.CouponActivity;
import com.ixvovan.e_running.ui.recharge.RechargeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesActivityTest {
    private static final String PAGE = "http://www.transit-app.example/news.html";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Obtained from the same application the screen runs in, so the screen reads these rows.
     */
    private final NewsRepository news = NewsRepository.getInstance(app);
    private ActivityController<PushMessagesActivity> screen;

    @After
    public void tearDown() {
        screen.destroy(); // off the event bus
        news.close();
    }

    @Test
    public void storedPushesListNewestFirstOpenTheirScreensAndClearOnTheMenu() {
        // Timestamps of 1000, 2000 and 3000 ms: the newest, the news page, should be row 0, and
        // the oldest, top up, row 2.
        news.addNews("recharge", "top up now", "topUp", 1000L);
        news.addNews("coupon", "a coupon for you", "coupon", 2000L);
        news.addNews("news", "read more", PAGE, 3000L);
        screen = Robolectric.buildActivity(PushMessagesActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_push_message_list);
        assertEquals(3, list.getCount());

        // A row whose target is a web address opens the web screen with that address as its url
        // extra, while named targets open their own screens.
        Intent web = opened(list, 0);
        assertEquals("com.ixvovan.e_running.ui.web.WebActivity", web.getComponent().getClassName());
        assertEquals(PAGE, web.getStringExtra("url"));
        assertEquals(CouponActivity.class.getName(), opened(list, 1).getComponent().getClassName());
        assertEquals(RechargeActivity.class.getName(), opened(list, 2).getComponent().getClassName());

        // The toolbar menu button empties both the shown list and the stored messages.
        screen.get().findViewById(R.id.tb_menu).performClick();
        assertEquals(0, list.getCount());
        assertTrue(news.getMessages().isEmpty());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tv_no_push_messages).getVisibility());
    }

    @Test
    public void aNewPushShowsAtOnceAndARowWithoutUrlOpensNothing() {
        screen = Robolectric.buildActivity(PushMessagesActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_push_message_list);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tv_no_push_messages).getVisibility());

        news.addNews("notice", "no link", null, 1000L);
        // The list picks up the new row on this event while the screen stays open, without being
        // rebuilt.
        EventBus.getDefault().post(new MessageAddedEvent());
        assertEquals(1, list.getCount());
        // The view and id are null; only the position chooses the row.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Clicks a row and returns the intent it started, or null when it started none.
     */
    private Intent opened(ListView list, int row) {
        list.performItemClick(null, row, row);
        return shadowOf(app).getNextStartedActivity();
    }
}
