package com.ixvovan.e_running.weiget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Puts widgets in an Activity's window as the screens do, and draws them in software. */
final class Screens {

    static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT, WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Attributes a layout would set: pairs of R.attr id and value. */
    static AttributeSet attrs(Object... pairs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    /** The activity's content is the view, at width x height (pixels, MATCH or WRAP). */
    static <T extends View> T layOut(T view, int width, int height) {
        FrameLayout root = new FrameLayout(view.getContext());
        root.addView(view, width, height);
        ((Activity) view.getContext()).setContentView(root);
        settle();
        return view;
    }

    /** Runs layout passes and posted work (1 s of main-looper time). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(View view, int action, int x, int y, long time) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, y, 0));
    }
}
