package com.ixvovan.e_running.base;

import android.app.Application;
import android.content.Context;

import com.ixvovan.e_running.data.AppUtils;
import com.ixvovan.e_running.event.BuglyUpgradeEvent;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用入口
 */
public class BaseAppcation extends Application {

    /**
     * Bugly app id (crash report and upgrade).
     */
    private static final String BUGLY_APP_ID = "0000000000";

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // HomeActivity asks for the upgrade itself (Beta.checkUpgrade) once it is up, and shows
        // what the listener posts; Bugly shows no dialog of its own while a listener is set.
        Beta.autoCheckUpgrade = false;
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {
                // A silent upgrade is Bugly's own business: the event says it is handled.
                EventBus.getDefault().post(new BuglyUpgradeEvent(strategy, isSilence));
            }
        };
        // Crash report and upgrade; HomeActivity sets the user id once someone is logged in.
        Bugly.init(context, BUGLY_APP_ID, false);

        // Push starts with the process; HomeActivity only restarts it.
        AppUtils.initPush(context);
    }

    public static Context getContext() {
        return context;
    }
}
