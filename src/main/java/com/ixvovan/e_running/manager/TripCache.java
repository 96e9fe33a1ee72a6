package com.ixvovan.e_running.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.event.RemindEvent;
import com.ixvovan.e_running.util.JsonUtil;

/**
 * The stop reminder of the trip under way, kept across restarts.
 */
public class TripCache {

    private static final String PREFS = "trip_cache";
    private static final String KEY_REMIND = "remind";

    /**
     * @return the cached reminder, or null
     */
    public static RemindEvent get() {
        return JsonUtil.fromJson(preferences().getString(KEY_REMIND, null), RemindEvent.class);
    }

    public static void clear() {
        preferences().edit().remove(KEY_REMIND).apply();
    }

    private static SharedPreferences preferences() {
        return BaseAppcation.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
