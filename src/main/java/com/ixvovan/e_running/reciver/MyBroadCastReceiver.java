/*
 * Handles any broadcast it receives by doing nothing at all.
 */
package com.ixvovan.e_running.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 老版首页在前台时注册的接收者；它的过滤器没有动作，收不到广播，也就没有要做的事
 */
public class MyBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
