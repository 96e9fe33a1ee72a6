/*
 * Asks ActivityManager whether this app has a task, or whether a named process is running.
 */
package com.ixvovan.e_running.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ContextUtils {

    /**
     * True while a task of this app (an open screen) exists.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task the system will return, so no task is cut off by a
        // count limit.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // A task counts as this app's when its bottom activity belongs to this package;
                // tasks without a base activity are skipped.
                if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param processName full name, e.g. "com.ixvovan.e_running:core"
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null; the method then reports false, as it does when no name matches
        // exactly.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (processName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
