/*
 * Starts the given activity class, building the intent with the application context but launching
 * it from the caller's context.
 */
package com.ixvovan.e_running.util;

import android.content.Context;
import android.content.Intent;

import com.ixvovan.e_running.base.BaseAppcation;

public class StartActivityUtil {
    public static void goOtherActivity(Context context,Class cla) {
        Intent intent = new Intent();
        intent.setClass(BaseAppcation.getContext(), cla);
        context.startActivity(intent);
    }
}
