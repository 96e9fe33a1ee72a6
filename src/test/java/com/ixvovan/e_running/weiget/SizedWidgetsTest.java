/*
 * Robolectric tests of the sizes that custom views measure to. Each view is laid out in an
 * Activity by Screens.layOut at a width and height given in pixels, MATCH or WRAP, then its
 * laid-out width and height are compared with worked values. List and grid views are nested in a
 * ScrollView, which measures its child with no height limit. There, only views that measure every
 * row reach the heights expected.
 */
package com.ixvovan.e_running.weiget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvovan.e_running.ui.recharge.DenominationView;
import com.ixvovan.e_running.utils.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvovan.e_running.weiget.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SizedWidgetsTest {

    private static ListAdapter rows(Activity activity, int count) {
        // Resource 0 and the count null items are never used, because getView is overridden; every
        // row is a new TextView fixed at 20 px tall, so the height expected is rows times 20.
        return new ArrayAdapter<String>(activity, 0, new String[count]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(MATCH, 20));
                return row;
            }
        };
    }

    /** Height of count 20px rows in a ScrollView, as the screens nest them. */
    private static int heightInScrollView(Activity activity, AdapterView<ListAdapter> list, int count) {
        list.setAdapter(rows(activity, count));
        ScrollView scroll = new ScrollView(activity);
        // The list wraps its height inside the ScrollView, so its height comes only from its own
        // measuring.
        scroll.addView(list, MATCH, WRAP);
        layOut(scroll, MATCH, MATCH);
        return list.getHeight();
    }

    @Test
    public void noScrollListViewMeasuresAllItsRowsInsideAScrollView() {
        Activity activity = activity();
        NoScrollListView list = new NoScrollListView(activity);
        // With no divider height, 30 rows give exactly 30 × 20 = 600 px.
        list.setDividerHeight(0);
        assertEquals(30 * 20, heightInScrollView(activity, list, 30));
    }

    @Test
    public void noScrollGridViewMeasuresAllItsRowsInsideAScrollView() {
        Activity activity = activity();
        NoScrollGridView grid = new NoScrollGridView(activity);
        grid.setNumColumns(3);
        // 28 items in 3 columns fill ceil(28 / 3) = 10 rows, so 10 × 20 = 200 px.
        assertEquals(10 * 20, heightInScrollView(activity, grid, 28));
    }

    @Test
    public void jumpAdImageViewTakesNineTenthsOfTheScreenWidthAtThreeByFour() {
        JumpAdImageView ad = layOut(new JumpAdImageView(activity()), 10, 10);
        // The 10 by 10 layout size is overridden: on a 320 px wide display, width is 288 and
        // height is 288 / 3 * 4 = 384, with integer division done first.
        int width = (int) (0.9f * ad.getResources().getDisplayMetrics().widthPixels);
        assertSize(width, width / 3 * 4, ad);
    }

    @Test
    public void avatarViewIsASquareOnItsFixedSide() {
        // Laid out 200 by 150 the square is 150; with one side WRAP, the fixed side sets both
        // sides.
        assertSize(150, 150, layOut(new AvatarView(activity()), 200, 150));
        assertSize(120, 120, layOut(new AvatarView(activity()), 120, WRAP));
        assertSize(90, 90, layOut(new AvatarView(activity()), WRAP, 90));
    }

    /** BusStopActivity's rows wrap it, after setting the line length. */
    @Test
    public void lineDetailProgressViewWrapsItsCircleAndLines() {
        LineDetailProgressView progress = new LineDetailProgressView(activity());
        progress.setProgressHeight(30);
        int radius = ViewUtils.dp2px(8), edge = ViewUtils.dp2px(1);
        // If dp2px gives 8 and 1, the view is 1 + 16 = 17 px wide and 1 + 2 × (8 + 30) = 77 px
        // tall: the circle plus two 30 px lines.
        assertSize(edge + 2 * radius, edge + 2 * (radius + 30), layOut(progress, WRAP, WRAP));
    }

    @Test
    public void denominationViewIsFourFifthsAsTallAsItIsWide() {
        // The 50 px height asked for is overridden: 200 × 4 / 5 = 160.
        assertSize(200, 160, layOut(new DenominationView(activity(), null), 200, 50));
    }

    @Test
    public void statusBarSpaceColorViewTakesTheStatusBarHeightInAFullscreenStableWindow() {
        Activity activity = activity();
        StatusBarSpaceColorView space = layOut(new StatusBarSpaceColorView(activity), MATCH, WRAP);
        assertEquals(0, space.getHeight());

        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The new flags reach the view only through a fresh layout pass, which requestLayout asks
        // for and settle runs.
        space.requestLayout();
        settle();
        // Without this guard, a status bar height of 0 would let the next check pass on the
        // unchanged height.
        assertTrue(ViewUtils.getStatusBarHeight() > 0);
        assertEquals(ViewUtils.getStatusBarHeight(), space.getHeight());
    }

    private static void assertSize(int width, int height, View view) {
        assertEquals("width", width, view.getWidth());
        assertEquals("height", height, view.getHeight());
    }
}
