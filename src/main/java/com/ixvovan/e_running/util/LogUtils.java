/*
 * Thin wrappers over android.util.Log.
 */
package com.ixvovan.e_running.util;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Same as d(): logs at debug level.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
