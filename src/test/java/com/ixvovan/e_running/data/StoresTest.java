package com.ixvovan.e_running.data;

import android.content.Context;

import com.ixvovan.e_running.entity.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the app keeps on the device: first launch, news pushes, search keywords.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchIsRecordedOnce() {
        assertTrue(AppInitializer.isFirstLaunch());
        assertFalse(AppInitializer.isFirstLaunch());
        assertFalse(AppInitializer.isFirstLaunch());
    }

    @Test
    public void newsIsStoredOnceListedNewestFirstAndCleared() {
        NewsRepository repository = NewsRepository.getInstance(context);
        try {
            assertTrue(repository.addNews("old", "first", "coupon", 1000L));
            assertTrue(repository.addNews("new", "second", "topUp", 2000L));
            assertFalse(repository.addNews("old", "first", "coupon", 1000L));

            ArrayList<PushMessage> messages = repository.getMessages();
            assertEquals(2, messages.size());
            assertEquals("topUp", messages.get(0).getUrl());
            assertEquals("coupon", messages.get(1).getUrl());

            repository.clear();
            assertTrue(repository.getMessages().isEmpty());
        } finally {
            repository.close();
        }
    }

    @Test
    public void searchHistoryKeepsKeywordsInOrderWithoutRepeats() {
        SearchHistory history = SearchHistory.getInstance(context);
        try {
            assertTrue(history.add("K1"));
            assertTrue(history.add("B2"));
            assertFalse(history.add("K1"));
            assertTrue(history.add("A3"));
            assertEquals(Arrays.asList("K1", "B2", "A3"), history.getKeywords());
        } finally {
            history.close();
        }
    }
}
