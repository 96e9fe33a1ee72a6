/*
 * Reads this app's own version name and code from the package manager.
 */
package com.ixvovan.e_running.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Flags 0 ask for the basic package info only. The lookup of the app's own package is turned
     * into an unchecked exception, so callers need no try block.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
            throw new IllegalStateException(e);
        }
    }
}
