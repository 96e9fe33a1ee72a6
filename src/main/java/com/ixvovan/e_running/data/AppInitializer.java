package com.ixvovan.e_running.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvovan.e_running.base.BaseAppcation;

/**
 * Knows whether this is the app's first launch, and records it.
 */
public class AppInitializer {

    private static final String PREFS = "app_initializer";
    private static final String KEY_LAUNCHED = "launched";

    /**
     * True only the first time it is asked on this install: asking records the launch.
     */
    public static boolean isFirstLaunch() {
        SharedPreferences preferences = BaseAppcation.getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_LAUNCHED, false)) {
            return false;
        }
        preferences.edit().putBoolean(KEY_LAUNCHED, true).commit();
        return true;
    }
}
