/*
 * Checks the compound widgets that build their own child views. The tests use the Screens helpers
 * for an activity, attribute sets, a forced layout, settling and touch events. Child indexes are
 * part of what is tested: OptionButton holds icon, title and arrow at 0 to 2, LoadingView holds
 * bar and text at 0 and 1, DragButton's handle is at 1, and DenominationView's label and subtitle
 * are at 0 and 1. Attribute sizes are given in px so they come out as exact pixel counts.
 */
package com.ixvovan.e_running.weiget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.recharge.DenominationView;
import com.ixvovan.e_running.utils.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.view.MotionEvent.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.ixvovan.e_running.weiget.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CompoundWidgetsTest {

    private static OptionButton optionButton(Activity activity) {
        // Every attribute of an option row is set, with sizes in px, so the assertions can use the
        // raw numbers 30, 10 and 20.
        return new OptionButton(activity, attrs(
                R.attr.ob_icon, "@drawable/ic_editview_clear", R.attr.ob_iconSize, "30px",
                R.attr.ob_iconMargin, "10px", R.attr.ob_title, "Settings",
                R.attr.ob_titleColor, "#ff0000", R.attr.ob_titleSize, "20px",
                R.attr.ob_forwardIcon, "@drawable/ic_password_show"));
    }

    /** Settings/UserInfo rows: icon, title and arrow from the layout, in a 48dp row. */
    @Test
    public void optionButtonLaysOutIconTitleAndArrowFromItsAttributes() {
        OptionButton button = layOut(optionButton(activity()), MATCH, WRAP);
        View icon = button.getChildAt(0), arrow = button.getChildAt(2);
        TextView title = (TextView) button.getChildAt(1);
        int padding = ViewUtils.dp2px(16);

        // A WRAP_CONTENT height still yields the 48dp row.
        assertEquals(ViewUtils.dp2px(48), button.getHeight());
        assertEquals("Settings", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(20f, title.getTextSize(), 0f);
        assertEquals(30, icon.getWidth());
        // The title starts after the 16dp left padding, the 30px icon and the icon's 10px margin.
        // With a padding of P px, that is P + 40.
        assertEquals(padding + 30 + 10, title.getLeft());
        // The arrow ends one padding in from the right edge.
        assertEquals(button.getWidth() - padding, arrow.getRight());
    }

    /** A layout's child (UserInfo's avatar) goes into one container, right-aligned before the arrow. */
    @Test
    public void optionButtonPutsItsChildBeforeTheArrowAndKeepsOnlyTheLast() {
        Activity activity = activity();
        OptionButton button = optionButton(activity);
        TextView first = new TextView(activity), second = new TextView(activity);
        second.setText("0.00");
        button.addView(first, new RelativeLayout.LayoutParams(WRAP, WRAP));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP, WRAP);
        params.rightMargin = 5;
        // This right margin must carry over into the container that takes the child.
        button.addView(second, params);
        layOut(button, MATCH, WRAP);

        View container = (View) second.getParent();
        assertSame(button, container.getParent());
        // The four children are the icon, the title, the arrow and one container, so the first
        // added child was dropped rather than kept beside the second.
        assertEquals(4, button.getChildCount());
        assertNull(first.getParent());
        // container.getLeft() + second.getRight() is the child's right edge in the button's
        // coordinates. It sits 5px, the child's right margin, to the left of the arrow.
        assertEquals(button.getChildAt(2).getLeft() - 5, container.getLeft() + second.getRight());
        // The container never overlaps the title.
        assertTrue(container.getLeft() >= button.getChildAt(1).getRight());
    }

    /** HomeActivity's ticket request: the whole view goes and comes back. */
    @Test
    public void loadingViewShowsItsTextAndHideAndShowToggleTheWholeView() {
        LoadingView loading = layOut(new LoadingView(activity(),
                attrs(R.attr.lv_text, "Loading", R.attr.lv_textSize, "20px")), WRAP, WRAP);
        View bar = loading.getChildAt(0);
        TextView text = (TextView) loading.getChildAt(1);
        assertEquals("Loading", text.getText().toString());
        assertEquals(20f, text.getTextSize(), 0f);

        // GONE comes first and then VISIBLE, so each call starts from the state the other one
        // left.
        for (int visibility : new int[] {GONE, VISIBLE}) {
            if (visibility == GONE) loading.hide(); else loading.show();
            // Visibility is read only after settling, not at the moment of the call.
            settle();
            assertEquals(visibility, loading.getVisibility());
            assertEquals(visibility, bar.getVisibility());
            assertEquals(visibility, text.getVisibility());
        }
    }

    /** FeedbackActivity's retry: the bar goes and comes back while the message stays. */
    @Test
    public void loadingViewHidesAndShowsOnlyItsProgressBar() {
        LoadingView loading = layOut(new LoadingView(activity()), WRAP, WRAP);
        View bar = loading.getChildAt(0);
        loading.hideProgress();
        settle();
        assertEquals(GONE, bar.getVisibility());
        assertEquals(VISIBLE, loading.getChildAt(1).getVisibility());
        assertEquals(VISIBLE, loading.getVisibility());
        loading.showProgress();
        settle();
        assertEquals(VISIBLE, bar.getVisibility());
    }

    /** Released past 90% of the track it completes and stays at the end; short of that it springs back. */
    @Test
    public void dragButtonCompletesOnlyWhenDraggedPastNinetyPercent() {
        Activity activity = activity();
        DragButton button = new DragButton(activity);
        // A 40x40 image fixes the handle width that end uses below.
        button.setDragImage(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        // A one-element array, so the lambda can count completions.
        int[] completed = {0};
        button.setOnDragStateListener(b -> completed[0]++);
        layOut(button, 303, 60);
        View handle = button.getChildAt(1);
        // start and end are the handle's left edge at rest and when fully dragged, that is the
        // 303px width minus the 40px handle and both paddings. With no padding that gives 0 and
        // 263, so the drags are 223px and 249px against a 90% mark of about 237.
        int start = button.getPaddingLeft(), end = 303 - 40 - button.getPaddingRight();

        drag(button, (int) ((end - start) * 0.85));
        assertEquals(0, completed[0]);
        // The short drag springs the handle back to its resting place.
        assertEquals(start, handle.getLeft());
        drag(button, (int) ((end - start) * 0.95));
        // There is exactly one completion, and it comes from the second drag only.
        assertEquals(1, completed[0]);
        assertEquals(end, handle.getLeft());
    }

    private static void drag(DragButton button, int dx) {
        long t = SystemClock.uptimeMillis();
        // Grabs at x 20, inside the 40px handle, at mid-height of the 60px row.
        touch(button, ACTION_DOWN, 20, 30, t);
        touch(button, ACTION_MOVE, 20 + dx, 30, t + 20);
        // The release comes at the moved position, well after the move.
        touch(button, ACTION_UP, 20 + dx, 30, t + 1000);
        settle();
        // computeScroll is called directly, so scroller-driven movement is applied before the
        // handle's position is read.
        button.computeScroll();
    }

    @Test
    public void denominationViewShowsTheSubtitleOnlyWhenGivenOne() {
        // Built with no attribute set; both text children exist from construction.
        DenominationView denomination = new DenominationView(activity(), null);
        TextView label = (TextView) denomination.getChildAt(0), subtitle = (TextView) denomination.getChildAt(1);
        denomination.setLabelAndSubtitle("50 yuan", "pay 49.50");
        assertEquals("50 yuan", label.getText().toString());
        assertEquals("pay 49.50", subtitle.getText().toString());
        assertEquals(VISIBLE, subtitle.getVisibility());

        // setLabel alone hides a subtitle that was showing before.
        denomination.setLabel("100 yuan");
        assertEquals("100 yuan", label.getText().toString());
        assertEquals(GONE, subtitle.getVisibility());
    }
}
