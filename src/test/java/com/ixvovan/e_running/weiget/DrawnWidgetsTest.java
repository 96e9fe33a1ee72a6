/*
 * Checks widgets that paint themselves. Each one is rendered to a bitmap under native graphics
 * mode and single pixels are read, where 0 means nothing was drawn. The Screens helpers build the
 * views from attribute sets, lay them out at fixed or wrapping sizes, render them and send
 * touches. Pixel coordinates are derived from the view size, so each lands clearly inside or
 * outside a shape. Some tests also drive a view through what it works with: a ViewPager for the
 * navigation points and a click listener for the bus-station strip.
 */
package com.ixvovan.e_running.weiget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.amap.api.services.busline.BusStationItem;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.launcher.weiget.NavigationPointsView;
import com.ixvovan.e_running.util.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.ixvovan.e_running.weiget.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnWidgetsTest {

    @Test
    public void dotViewDrawsItsLayoutColourAsACircle() {
        Bitmap bitmap = drawn(layOut(new DotView(activity(), attrs(R.attr.dotColor, "#ff0000")), 20, 10));
        // In a 20x10 view the centre (10,5) is inside the circle, while (2,5), 8px to the left of
        // it, is outside.
        assertEquals(Color.RED, bitmap.getPixel(10, 5));
        assertEquals(0, bitmap.getPixel(2, 5));
    }

    @Test
    public void dotViewWithoutLayoutColourDrawsNothing() {
        // Without the dotColor attribute, even the centre stays transparent.
        assertEquals(0, drawn(layOut(new DotView(activity(), attrs()), 20, 10)).getPixel(10, 5));
    }

    @Test
    public void avatarViewDrawsItsImageAsACircleInsideItsBorderRing() {
        AvatarView avatar = new AvatarView(activity(), attrs(R.attr.av_border, "4px", R.attr.av_borderColor, "#0000ff"));
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        avatar.setImageBitmap(image);
        Bitmap bitmap = drawn(layOut(avatar, 100, 100));

        // (50,94) is 44px below the centre, inside the 4px ring, so it shows the image.
        assertEquals(Color.RED, bitmap.getPixel(50, 94));
        // (50,2) lies 48px from the centre, within the outer 4px, so it shows the border colour.
        assertEquals(Color.BLUE, bitmap.getPixel(50, 2));
        // The corner (3,3) is outside the circle altogether.
        assertEquals(0, bitmap.getPixel(3, 3));
    }

    @Test
    public void avatarViewFitsALargeImageToItsCircleAndDrawsNoSizelessOne() {
        AvatarView avatar = layOut(new AvatarView(activity()), 100, 100);
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        avatar.setImageBitmap(image);
        Bitmap bitmap = drawn(avatar);
        // Points 44px below and 44px right of the centre are covered, so the 400px image fills the
        // 100px circle in both directions.
        assertEquals(Color.RED, bitmap.getPixel(50, 94));
        assertEquals(Color.RED, bitmap.getPixel(94, 50));
        assertEquals(0, bitmap.getPixel(3, 3));

        avatar.setImageDrawable(new ColorDrawable(Color.RED)); // no intrinsic size (-1)
        // A ColorDrawable reports no intrinsic size, and with such a drawable nothing is painted,
        // even at the centre.
        assertEquals(0, drawn(avatar).getPixel(50, 50));
    }

    @Test
    public void avatarViewFillsWithoutImageAndDarkensWhilePressed() {
        AvatarView avatar = layOut(new AvatarView(activity(), attrs(R.attr.av_fillColor, "#00ff00")), 60, 60);
        // The view must be clickable for ACTION_DOWN to put it into the pressed state.
        avatar.setClickable(true);
        assertEquals(Color.GREEN, drawn(avatar).getPixel(30, 30));

        touch(avatar, ACTION_DOWN, 30, 30, SystemClock.uptimeMillis());
        int pressed = drawn(avatar).getPixel(30, 30);
        // While pressed, green drops below full and red and blue stay 0, so the fill is darkened,
        // not tinted.
        assertTrue(Color.green(pressed) < 255);
        assertEquals(0, Color.red(pressed) + Color.blue(pressed));
        touch(avatar, ACTION_UP, 30, 30, SystemClock.uptimeMillis());
        // Releasing restores the plain fill.
        assertEquals(Color.GREEN, drawn(avatar).getPixel(30, 30));
    }

    /** BusStopActivity: the first stop has only its lower line, the last only its upper, others both. */
    @Test
    public void lineDetailProgressViewDrawsTheLinesOfItsRowAndTheStopNumber() {
        LineDetailProgressView progress = layOut(new LineDetailProgressView(activity()), WRAP, WRAP);
        // line is the colour of the connecting lines, and x and y are the centre of the view.
        int line = Color.parseColor("#01BAD8"), x = progress.getWidth() / 2, y = progress.getHeight() / 2;
        // Each row is {top line shown, bottom line shown}, for the first, a middle and the last
        // stop.
        boolean[][] rows = {{false, true}, {true, true}, {true, false}};
        for (int i = 0; i < rows.length; i++) {
            progress.setLineVisibility(rows[i][0], rows[i][1]);
            progress.setCircleInnerNumber(i + 1);
            Bitmap bitmap = drawn(progress);
            // The lines are sampled on the centre column, one pixel inside the top edge and two
            // pixels above the bottom edge.
            assertEquals("row " + i + " top", rows[i][0] ? line : 0, bitmap.getPixel(x, 1));
            assertEquals("row " + i + " bottom", rows[i][1] ? line : 0, bitmap.getPixel(x, 2 * y - 2));
            int ink = 0;
            // Sums the alpha of the 7x7 block around the centre, offsets -3 to +3 in each
            // direction. Any ink there means the stop number was drawn.
            for (int p = 0; p < 49; p++) {
                ink += Color.alpha(bitmap.getPixel(x - 3 + p % 7, y - 3 + p / 7));
            }
            assertNotEquals("row " + i + " number", 0, ink);
        }
    }

    /** MapActivity's line strip: a drag moves the stations once, however often they are drawn, and one the start stops not at all. */
    @Test
    public void busLinePassStationsViewKeepsTheStationsWhereADragLeftThem() {
        BusLinePassStationsView strip = new BusLinePassStationsView(activity());
        ArrayList<BusStationItem> stations = new ArrayList<>();
        // 100 stations, so the strip has room to scroll.
        for (int i = 0; i < 100; i++) { // wider than the screen
            BusStationItem station = new BusStationItem();
            station.setBusStationName("站" + i);
            stations.add(station);
        }
        strip.setBusStations(stations);
        int[] tapped = {-1};
        // Records the index of the tapped station.
        strip.setOnBusStationClickListener((index, station) -> tapped[0] = index);
        drawn(layOut(strip, MATCH, WRAP));
        // first is the x of station 0: the left padding plus half of 12dp. Stations then repeat
        // every 36dp, and y is the strip's middle row.
        int first = strip.getPaddingLeft() + DisplayUtil.dp2px(12) / 2, gap = DisplayUtil.dp2px(36), y = strip.getHeight() / 2;
        long t = SystemClock.uptimeMillis();

        // Drag 0 moves the strip 60px left. Drag 1 pulls 100px right, further than the 60px it had
        // moved. Drag 2 pulls 60px right while the strip is already at the start.
        int[][] drags = {{200, 140}, {100, 200}, {100, 160}}; // 60 left; back to the start; right at the start
        // After drag 0, station 2 sits at first - 60 + 2*gap. Drag 1 is not checked. After drag 2,
        // station 0 is still at first, so the strip did not scroll past its start.
        int[][] taps = {{first - 60 + 2 * gap, 2}, null, {first, 0}};
        for (int i = 0; i < drags.length; i++) {
            touch(strip, ACTION_DOWN, drags[i][0], y, t);
            touch(strip, ACTION_MOVE, drags[i][1], y, t);
            touch(strip, ACTION_UP, drags[i][1], y, t);
            // Drawing twice would show any offset that is applied again on every draw as a second
            // shift.
            drawn(strip);
            drawn(strip);
            if (taps[i] != null) {
                // Reset so a tap that hits nothing reads -1 rather than the previous index.
                tapped[0] = -1;
                touch(strip, ACTION_DOWN, taps[i][0], y, t);
                touch(strip, ACTION_UP, taps[i][0], y, t);
                assertEquals("after drag " + i, taps[i][1], tapped[0]);
            }
        }
    }

    /** GuideActivity: the points follow the guide pager. */
    @Test
    public void navigationPointsViewSelectsThePointOfThePagersPage() {
        Activity activity = activity();
        ViewPager pager = new ViewPager(activity);
        // Three blank pages give three points, and pages are matched to their views by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object page) { return view == page; }
            @Override public Object instantiateItem(android.view.ViewGroup pages, int position) {
                View page = new View(activity);
                pages.addView(page);
                return page;
            }
        });
        NavigationPointsView points = new NavigationPointsView(activity);
        // Links the points to the pager so page changes select a point.
        points.setupWithViewPager(pager);
        layOut(points, WRAP, WRAP);
        int normal = Color.parseColor("#EEEEEE"), selected = Color.parseColor("#AAAAAA");
        // The width holds three points and two gaps, each as wide as the view is high.
        assertEquals(5 * points.getHeight(), points.getWidth());
        assertPoints(points, selected, 0, normal, normal);
        // Selecting page 2 moves the highlight from the first point to the third.
        pager.setCurrentItem(2);
        assertPoints(points, normal, 0, normal, selected);
    }

    /** Colours at the first point, the gap after it, the second and the third point. */
    private static void assertPoints(View points, int... colours) {
        Bitmap bitmap = drawn(points);
        // Sample x values are odd multiples of half the height: 1 is the first point's centre, 3
        // is the gap after it, 5 is the second point and 9 is the third, which fits the width of
        // five heights.
        int half = points.getHeight() / 2, halves[] = {1, 3, 5, 9};
        for (int i = 0; i < colours.length; i++) {
            assertEquals("at " + i, colours[i], bitmap.getPixel(half * halves[i], half));
        }
    }

    @Test
    public void statusBarSpaceColorViewPaintsItsBackgroundColourOnlyWithShowColor() {
        for (boolean showColor : new boolean[] {true, false}) {
            // The showColor attribute is given as the text true or false.
            StatusBarSpaceColorView space = new StatusBarSpaceColorView(activity(), attrs(R.attr.showColor, "" + showColor));
            space.setBackgroundColor(Color.RED);
            layOut(space, 20, 10);
            // The pixel is read through the parent view. With showColor false, the red background
            // leaves it transparent.
            assertEquals(showColor ? Color.RED : 0, drawn((View) space.getParent()).getPixel(10, 5));
        }
    }
}
