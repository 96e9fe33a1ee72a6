package com.ixvovan.e_running.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.entity.Ad;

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
        String json = preferences().getString(KEY_AD, null);
        return json == null ? null : new Gson().fromJson(json, Ad.class);
    }

    public static void put(Ad ad) {
        preferences().edit().putString(KEY_AD, new Gson().toJson(ad)).apply();
    }

    public static void clear() {
        preferences().edit().remove(KEY_AD).apply();
    }

    private static SharedPreferences preferences() {
        return BaseAppcation.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
