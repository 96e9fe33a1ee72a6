package com.ixvovan.e_running.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the home screen (singleTask: an open one is brought to the front).
 */
public class HomeNavigator {

    private final Context context;

    public HomeNavigator(Context context) {
        this.context = context;
    }

    public void start() {
        Intent intent = new Intent(context, HomeActivity.class);
        // a receiver's context has no task to start it in
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
