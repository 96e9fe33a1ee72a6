package com.ixvovan.e_running.base;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口
 */
public class BaseAppcation extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
