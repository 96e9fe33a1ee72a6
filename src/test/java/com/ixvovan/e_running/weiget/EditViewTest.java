/*
 * Robolectric tests of ClearEditView and PasswordEditView, each laid out 400 by 100 px in an
 * Activity by Screens.layOut and driven only by single ACTION_UP events sent through
 * Screens.touch. A release near the left edge must change nothing. A release at the right edge of
 * the content area must clear the text or toggle between hidden and plain password text.
 */
package com.ixvovan.e_running.weiget;

import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvovan.e_running.weiget.Screens.activity;
import static com.ixvovan.e_running.weiget.Screens.layOut;
import static com.ixvovan.e_running.weiget.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditViewTest {

    /** A release at x; the right-hand icon strip is at iconX. */
    private static void tap(EditText view, int x) {
        // y = 50 is the vertical middle of the 100 px tall views laid out here; no ACTION_DOWN
        // comes first, so the widgets must act on the release alone.
        touch(view, MotionEvent.ACTION_UP, x, 50, SystemClock.uptimeMillis());
    }

    private static int iconX(EditText view) {
        // With width 400 and right padding p this gives 399 - p, the rightmost column left of the
        // right padding; the widgets must count a release there as a tap on their icon.
        return view.getWidth() - view.getPaddingRight() - 1;
    }

    @Test
    public void clearEditViewEmptiesItsTextFromTheClearIconWhileFocused() {
        ClearEditView view = layOut(new ClearEditView(activity()), 400, 100);
        view.setText("13800000000");
        // Without focus the clear icon stays hidden even though there is text.
        assertNull(view.getCompoundDrawables()[2]);

        view.requestFocus();
        view.setText("13800000000");
        assertNotNull(view.getCompoundDrawables()[2]);
        // A release at x = 10 is far from the icon, so the text must stay as it was.
        tap(view, 10);
        assertEquals("13800000000", view.getText().toString());
        tap(view, iconX(view));
        assertEquals("", view.getText().toString());
        // Once the text is empty the clear icon is hidden again.
        assertNull(view.getCompoundDrawables()[2]);
    }

    @Test
    public void passwordEditViewShowsAndHidesThePasswordFromItsIcon() {
        PasswordEditView view = layOut(new PasswordEditView(activity()), 400, 100);
        view.setText("secret");
        assertTrue(view.getTransformationMethod() instanceof PasswordTransformationMethod);

        tap(view, iconX(view));
        assertFalse(view.getTransformationMethod() instanceof PasswordTransformationMethod);
        // A release away from the icon must not toggle back, so the password stays visible.
        tap(view, 10);
        assertFalse(view.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(view, iconX(view));
        assertTrue(view.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
