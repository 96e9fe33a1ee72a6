/*
 * Remembers in shared preferences whether each of four first-run tips has been shown. Each public
 * pair reads or sets one boolean key through isShown and markShown. A key never marked reads as
 * false, so a fresh install shows every tip once.
 */
package com.ixvovan.e_running.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvovan.e_running.base.BaseAppcation;

/**
 * Which first-run tips have been shown (drawer: recharge, bill; search: bus, line).
 */
public class TipStore {

    /**
     * Preference file name; renaming it or a key below makes every tip show again.
     */
    private static final String PREFS = "tips";
    private static final String RECHARGE = "recharge_tip_shown";
    private static final String BILL = "bill_tip_shown";
    private static final String BUS = "bus_tip_shown";
    private static final String LINE = "line_tip_shown";

    public static boolean isRechargeTipShown() {
        return isShown(RECHARGE);
    }

    public static void markRechargeTipShown() {
        markShown(RECHARGE);
    }

    public static boolean isBillTipShown() {
        return isShown(BILL);
    }

    public static void markBillTipShown() {
        markShown(BILL);
    }

    public static boolean isBusTipShown() {
        return isShown(BUS);
    }

    public static void markBusTipShown() {
        markShown(BUS);
    }

    public static boolean isLineTipShown() {
        return isShown(LINE);
    }

    public static void markLineTipShown() {
        markShown(LINE);
    }

    private static boolean isShown(String key) {
        // Defaults to false when the key is absent.
        return preferences().getBoolean(key, false);
    }

    private static void markShown(String key) {
        // apply writes in the background, so a mark is seen at once by later reads in this
        // process.
        preferences().edit().putBoolean(key, true).apply();
    }

    private static SharedPreferences preferences() {
        return BaseAppcation.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
