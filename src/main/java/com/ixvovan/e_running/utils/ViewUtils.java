/*
 * Delegates dp and sp conversion to DisplayUtil, makes view ids and reads the status bar height.
 */
package com.ixvovan.e_running.utils;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.ixvovan.e_running.util.DisplayUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 控件尺寸与 id
 */
public class ViewUtils {

    /**
     * Shared counter for the fallback path; its first id is 1.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    public static int dp2px(int dp) {
        return DisplayUtil.dp2px(dp);
    }

    public static float sp2px(int sp) {
        return DisplayUtil.sp2px(sp);
    }

    /**
     * View.generateViewId(), API 17 以下也可用
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        // Compare-and-set loop: if another thread moved the counter between get and set, it
        // retries, so each caller gets a distinct id.
        while (true) {
            int result = nextGeneratedId.get();
            // aapt 生成的 id 高位不为 0, 这里只用 0x00FFFFFF 以内的值
            int newValue = result + 1;
            // Example: when the counter holds 0x00FFFFFF, that value is returned and the counter
            // wraps to 1, so ids stay below aapt's range.
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // A missing system resource gives 0 instead of throwing.
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
