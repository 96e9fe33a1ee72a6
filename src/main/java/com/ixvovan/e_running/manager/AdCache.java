package com.ixvovan.e_running.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.entity.Ad;
import com.ixvovan.e_running.util.JsonUtil;

/**
 * The last drawer ad, kept so that it shows at once on the next start.
 */
public class AdCache {

    private static final String PREFS = "ad_cache";
    private static final String KEY_AD = "ad";

    /**
     * @return the cached ad, or null
     */
    public static Ad get() {
        return JsonUtil.fromJson(preferences().getString(KEY_AD, null), Ad.class);
    }

    public static void put(Ad ad) {
        preferences().edit().putString(KEY_AD, JsonUtil.toJson(ad)).apply();
    }

    public static void clear() {
        preferences().edit().remove(KEY_AD).apply();
    }

    private static SharedPreferences preferences() {
        return BaseAppcation.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
