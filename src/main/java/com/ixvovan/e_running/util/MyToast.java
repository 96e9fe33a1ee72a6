/*
 * Static helpers: a lazily created shared Handler, a long toast built with the application
 * context, and info logging under a fixed tag.
 */
package com.ixvovan.e_running.util;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ixvovan.e_running.base.BaseAppcation;

public class MyToast {
    public static Handler handler;
    public static Handler getHandler() {
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so the first call must come from
            // a thread that has one.
            handler = new Handler();
            return handler;
        } else {
            return handler;
        }
    }

    public static void makeText(String s) {
        Toast.makeText(BaseAppcation.getContext(), s, Toast.LENGTH_LONG).show();
    }

    public static void Log(String s) {
        // Appending "" turns a null message into the text null.
        Log.i("woqu", s + "");
    }


}
