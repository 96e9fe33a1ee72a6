/*
 * Runs the feedback screen against the server through the API test base and checks the list
 * against the thread FeedbackLoader returns for the logged-in user. A send adds a row and reaches
 * the server, and a send refused after logout keeps the typed text. A first page refused after
 * logout leaves the input disabled until a tap on the loading view retries it. Blank text sends
 * nothing.
 */
package com.ixvovan.e_running.ui.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ApiTestBase;
import com.ixvovan.e_running.api.FeedbackLoader;
import com.ixvovan.e_running.api.LogoutApi;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.FeedbackContent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends ApiTestBase {

    /**
     * Reads the adapter's model object, not its view, so the assertions check the data each row
     * was built from.
     */
    private static FeedbackContent item(ListView list, int position) {
        return (FeedbackContent) list.getAdapter().getItem(position);
    }

    /**
     * First page (offset 0) of the logged-in user's thread, straight from the server. The tests
     * compare its size with the list, and after a send they read element 0 as the newest, while
     * the screen lists the newest last.
     */
    private static List<FeedbackContent> serverThread() {
        return await(FeedbackLoader.load(UserSession.getUserId(), 0)).getData().getFeedbackList();
    }

    @Test
    public void showsTheThreadOldestFirstAndSendsAMessage() {
        logIn(SEED_PHONE, SEED_PASSWORD);
        int before = serverThread().size();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_feedback_content);
        // Waits until every message the server already had is shown before anything is sent.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getCount() == before);

        // the seeded question and its reply, each in its own row kind
        assertEquals("早上7点的1路车总是晚点", item(list, 0).getMessage());
        assertEquals("您好，已反馈给公交公司，谢谢！", item(list, 1).getMessage());
        ListAdapter adapter = list.getAdapter();
        // View type 0 for the question row, 1 for the reply row; the message sent below also
        // carries entity type 0.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(item(list, 1).getMessage(), ((TextView) adapter.getView(1, null, list)).getText().toString());

        EditText input = screen.findViewById(R.id.et_content);
        TextView send = screen.findViewById(R.id.tv_send);
        input.setText("车上空调太冷");
        assertTrue(send.isEnabled());
        send.performClick();
        // Also waits for the input to be enabled, so the send has fully finished before the row
        // and the cleared text are checked.
        idleUntil(() -> list.getCount() == before + 1 && input.isEnabled());

        assertEquals("车上空调太冷", item(list, before).getMessage());
        assertEquals(0, item(list, before).getType());
        assertEquals("", input.getText().toString());
        // The server lists newest first, so the message just sent is its element 0 while it sits
        // at position before on screen.
        assertEquals("车上空调太冷", serverThread().get(0).getMessage());
    }

    @Test
    public void aRefusedMessageIsKeptAndARefusedFirstPageIsRetried() {
        // No idling follows any click or call below, so every check relies on runCallsInPlace
        // finishing each call before the next line runs.
        runCallsInPlace();
        logIn(SEED_PHONE, SEED_PASSWORD);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.et_content);
        TextView send = screen.findViewById(R.id.tv_send);
        assertTrue(input.isEnabled());

        // the login times out (the server drops its token): the message refused stays to be sent again
        await(LogoutApi.logout());
        input.setText("车票多扣了一块钱");
        send.performClick();
        assertEquals("车票多扣了一块钱", input.getText().toString());
        assertTrue(input.isEnabled() && send.isEnabled());

        // a screen opened now: its first page refused, a tap retries it once logged in again
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText againInput = again.findViewById(R.id.et_content);
        ListView list = again.findViewById(R.id.lv_feedback_content);
        // The first page was refused, so the input stays disabled.
        assertFalse(againInput.isEnabled());
        logIn(SEED_PHONE, SEED_PASSWORD);
        again.findViewById(R.id.lv_loading_feedback_content).performClick();
        assertTrue(againInput.isEnabled());
        // After the retry the list holds the whole first page the server has.
        assertEquals(serverThread().size(), list.getCount());
    }

    @Test
    public void blankTextSendsNothing() {
        signUp();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.et_content);
        TextView send = screen.findViewById(R.id.tv_send);
        idleUntil(input::isEnabled);

        input.setText("   ");
        // Whitespace alone keeps send disabled.
        assertFalse(send.isEnabled());
        input.setText("");
        // A click on an empty input must neither show the sending view nor disable the input.
        send.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_sending).getVisibility());
        assertTrue(input.isEnabled());
        // Nothing reached the new account's thread on the server.
        assertTrue(serverThread().isEmpty());
    }
}
