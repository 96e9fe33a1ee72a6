package com.ixvovan.e_running.weiget;

import android.app.Activity;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class EditViewTest {

    private static <T extends EditText> T layOut(T view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, 400, 100);
        activity.setContentView(root);
        root.measure(400, 100);
        root.layout(0, 0, 400, 100);
        return view;
    }

    /** A release over the right-hand icon strip; one left of it does nothing. */
    private static void tap(EditText view, float x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
    }

    private static float iconX(EditText view) {
        return view.getWidth() - view.getPaddingRight() - 1;
    }

    @Test
    public void clearEditViewEmptiesItsTextFromTheClearIconWhileFocused() {
        ClearEditView view = layOut(new ClearEditView(Robolectric.buildActivity(Activity.class).get()));
        view.setText("13800000000");
        assertNull(view.getCompoundDrawables()[2]);

        view.requestFocus();
        view.setText("13800000000");
        assertNotNull(view.getCompoundDrawables()[2]);
        tap(view, 10);
        assertEquals("13800000000", view.getText().toString());
        tap(view, iconX(view));
        assertEquals("", view.getText().toString());
        assertNull(view.getCompoundDrawables()[2]);
    }

    @Test
    public void passwordEditViewShowsAndHidesThePasswordFromItsIcon() {
        PasswordEditView view = layOut(new PasswordEditView(Robolectric.buildActivity(Activity.class).get()));
        view.setText("secret");
        assertTrue(view.getTransformationMethod() instanceof PasswordTransformationMethod);

        tap(view, iconX(view));
        assertFalse(view.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(view, 10);
        assertFalse(view.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(view, iconX(view));
        assertTrue(view.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
