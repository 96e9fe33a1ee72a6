package com.ixvovan.e_running.api;

import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.FeedbackContent;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackApiTest extends ApiTestBase {

    @Test
    public void sentFeedbackLoadsNewestFirst() {
        signUp();
        assertTrue(ResponseChecker.isSuccess(await(FeedbackSender.send("车晚点了", ""))));
        assertTrue(ResponseChecker.isSuccess(await(FeedbackSender.send("司机很好", ""))));
        assertEquals(400, await(FeedbackSender.send(" ", "")).getCode());

        List<FeedbackContent> thread = await(FeedbackLoader.load(UserSession.getUserId(), 0)).getData().getFeedbackList();
        assertEquals(2, thread.size());
        assertEquals("司机很好", thread.get(0).getMessage());
        assertEquals(0, thread.get(1).getType());
        assertTrue(await(FeedbackLoader.load(UserSession.getUserId(), 1)).getData().getFeedbackList().isEmpty());
    }
}
