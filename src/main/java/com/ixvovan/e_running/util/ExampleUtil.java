/*
 * Checks push aliases and tags against an allowed character set and reads the app's version name.
 */
package com.ixvovan.e_running.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

/**
 * 极光推送的别名、标签检查和版本名
 */
public class ExampleUtil {

    /** 别名、标签只能是汉字、字母、数字、_!@#$&*+=.| */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String s) {
        // matches() tests the whole string, and the + needs at least one character, so an empty
        // string is rejected.
        return TAG_ALIAS.matcher(s).matches();
    }

    public static String GetVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Version lookup failure gives this fixed text instead of an exception.
            return "Unknown";
        }
    }
}
