/*
 * Converts dp and sp to pixels using the system display metrics, and decodes and frees bitmaps for
 * image views.
 */
package com.ixvovan.e_running.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 屏幕尺寸换算与图片加载
 */
public class DisplayUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 1.5dp at density 1.5 is 2.25,
        // plus 0.5 is 2.75, so 2px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()) + 0.5F);
    }

    /**
     * Not rounded; the sp value scaled by the display metrics is returned as a float.
     */
    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 图片按比例显示
     */
    public static void adjustImage(ImageView imageView) {
        imageView.setAdjustViewBounds(true);
    }

    /**
     * 解码一张大图, 用完由 releaseImage 回收
     */
    public static void loadImage(ImageView imageView, @DrawableRes int resId) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(), resId));
    }

    public static void releaseImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The drawable is taken off the view before its bitmap is recycled, so the view never
        // draws a recycled bitmap.
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 引导提示中高亮圆的半径
     */
    public static float getSpotlightRadius() {
        // Rounded to whole pixels by dp2px, then widened to float.
        return dp2px(24);
    }
}
