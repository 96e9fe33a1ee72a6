/*
 * Drives the bus-line list and a line's stop screen through Robolectric and checks what their rows
 * show for the server's lines and for the device location set with fix. Each test builds the line
 * list with lines(), opens a line with tap(), and reads rows back with names(), children() and
 * resId(). tap() also checks that the started BusStopActivity received the tapped row's line in
 * its intent. setUp runs calls in place, so rows are present once settle() returns; the throttle
 * test swaps in its own computation and IO TestSchedulers to control timing itself.
 */
package com.ixvovan.e_running.ui.nextbus;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.entity.NextBus;
import com.ixvovan.e_running.ui.ScreenTestBase;
import com.ixvovan.e_running.ui.nextbus.stop.BusStopActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lines and a line's stops, against the server stand-in, with the fix set through Robolectric.
 */
public class NextBusScreensTest extends ScreenTestBase {

    @Before
    public void setUp() {
        // Runs before each test;
        // switchingDirectionAgainBeforeTheLineComesShowsOnlyTheLastDirection later replaces the
        // computation and IO schedulers on top of this.
        runCallsInPlace();
    }

    @Test
    public void lineListShowsTheServersLinesAndATapOpensThatLinesStops() {
        RecyclerView lines = lines();
        // Three line rows are expected, and row 1 is K2路; the tap below uses the same index, so
        // the stop list that follows belongs to that line.
        assertEquals(3, lines.getChildCount());
        assertEquals("K2路", text(lines.getChildAt(1), R.id.line_name));
        assertEquals("火车东站 - 浙大玉泉", text(lines.getChildAt(1), R.id.line_start_end));

        // tap asserts that the started screen carries the tapped row's line number before the stop
        // list is read.
        RecyclerView stops = tap(lines, 1).findViewById(R.id.bus_stop_list);
        // the line's track point (identify 4) is no stop
        assertEquals(Arrays.asList("火车东站", "庆春广场", "武林广场", "浙大玉泉"), names(stops));
    }

    @Test
    public void stopsShowTheUserOnTheNearestStopAndTheComingBusDistance() {
        fix(30.2718, 120.1652); // at 武林广场
        BusStopActivity line = tap(lines(), 0);
        RecyclerView stops = line.findViewById(R.id.bus_stop_list);

        // The user's row is the third child (index 2); the bus row just before it (index 1) is the
        // one expected to carry the distance text and the big marker.
        View user = stops.getChildAt(2);
        assertEquals("武林广场", text(user, R.id.station_name));
        assertEquals(R.drawable.ic_bus_stop_user_position, resId(((ImageView) user.findViewById(R.id.position_image)).getDrawable()));
        // the bus of this direction is at 龙翔桥, one stop before
        TextView bus = stops.getChildAt(1).findViewById(R.id.position);
        // The text gives the stop count, then the distance in kilometres with one decimal: "1站
        // 2.1公里" for a bus one stop away.
        assertEquals("1站 2.1公里", bus.getText().toString());
        assertEquals(R.drawable.ic_bus_stop_big, resId(bus.getCompoundDrawables()[1]));

        // K2路's two buses come from 火车东站 and 庆春广场: the closer is marked
        RecyclerView k2 = tap(lines(), 1).findViewById(R.id.bus_stop_list);
        // Both K2路 rows carry a bus marker, but only the nearer one at index 1 gets
        // ic_bus_stop_big; the one at index 0 gets ic_bus_stop_small with "2站 4.6公里".
        TextView far = k2.getChildAt(0).findViewById(R.id.position), near = k2.getChildAt(1).findViewById(R.id.position);
        assertEquals("2站 4.6公里", far.getText().toString());
        assertEquals(R.drawable.ic_bus_stop_small, resId(far.getCompoundDrawables()[1]));
        assertEquals(R.drawable.ic_bus_stop_big, resId(near.getCompoundDrawables()[1]));

        // refreshed at 城站火车站, 1路's bus has gone by: no distance
        fix(30.2441, 120.1823);
        // The refresh reloads the line with the new location, and settle lets the reload's result
        // reach the existing rows before they are checked.
        line.findViewById(R.id.refresh).performClick();
        settle();
        // The row keeps its small bus marker but its distance text is empty once the bus is behind
        // the user.
        assertEquals(R.drawable.ic_bus_stop_small, resId(((ImageView) stops.getChildAt(1).findViewById(R.id.position_image)).getDrawable()));
        assertEquals("", text(stops.getChildAt(1), R.id.position));
    }

    @Test
    public void switchingDirectionLoadsTheOtherDirection() {
        BusStopActivity activity = tap(lines(), 0);
        RecyclerView stops = activity.findViewById(R.id.bus_stop_list);
        // The first direction starts at 城站火车站; after the toggle the same RecyclerView shows the
        // stops in reverse order.
        assertEquals("城站火车站", names(stops).get(0));

        activity.findViewById(R.id.toggle_orientation).performClick();
        settle();
        assertEquals(Arrays.asList("黄龙体育中心", "西湖文化广场", "武林广场", "龙翔桥", "城站火车站"), names(stops));
    }

    @Test
    public void switchingDirectionAgainBeforeTheLineComesShowsOnlyTheLastDirection() {
        // With clock as the computation scheduler, the toggle's throttle window moves only when
        // the test calls advanceTimeBy; it is installed before the screen is built.
        TestScheduler clock = new TestScheduler(); // the toggle's throttle
        RxJavaHooks.setOnComputationScheduler(computation -> clock);
        BusStopActivity activity = tap(lines(), 0);
        RecyclerView stops = activity.findViewById(R.id.bus_stop_list);
        // network is installed only after the stop list has loaded, so the first load runs
        // normally and only the toggles' requests are held.
        TestScheduler network = new TestScheduler(); // the network held: the calls go out when the test says so
        RxJavaHooks.setOnIOScheduler(io -> network);
        activity.findViewById(R.id.toggle_orientation).performClick();
        // Advancing one second lets the second click pass the throttle, so both toggles' requests
        // wait in network until triggerActions.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.toggle_orientation).performClick();
        network.triggerActions();
        settle();
        // Two toggles bring back the first direction, so the expected order is the original one:
        // the first toggle's result must not show in the end.
        assertEquals(Arrays.asList("城站火车站", "龙翔桥", "武林广场", "西湖文化广场", "黄龙体育中心"), names(stops));
    }

    @Test
    public void withNoFixTheFailureIsToldAndTheStopsStillShow() {
        RecyclerView stops = tap(lines(), 0).findViewById(R.id.bus_stop_list);

        // No location is set in this test, so opening a line shows the failure toast.
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        View bus = stops.getChildAt(1);
        assertEquals(R.drawable.ic_bus_stop_small, resId(((ImageView) bus.findViewById(R.id.position_image)).getDrawable()));
        assertEquals("", text(bus, R.id.position));
        // Every row is checked: rows with no image (null) pass, and no row may show the user
        // marker.
        for (View row : children(stops)) {
            Drawable image = ((ImageView) row.findViewById(R.id.position_image)).getDrawable();
            assertTrue(image == null || resId(image) != R.drawable.ic_bus_stop_user_position);
        }
    }

    /** The list of lines, shown. */
    private static RecyclerView lines() {
        // setup() takes the activity through create, start and resume; settle() then lets the
        // lines arrive before their rows are counted.
        RecyclerView lines = Robolectric.buildActivity(NextBusActivity.class).setup().get()
                .findViewById(R.id.next_bus_list);
        settle();
        return lines;
    }

    /** Taps a line; the screen it starts, shown. */
    private static BusStopActivity tap(RecyclerView lines, int index) {
        lines.getChildAt(index).performClick();
        BusStopActivity activity = next(BusStopActivity.class).get();
        // The started screen's "next_bus" parcelable extra must hold the same line number as the
        // tapped row's line_name.
        assertEquals(text(lines.getChildAt(index), R.id.line_name), ((NextBus) activity.getIntent().getParcelableExtra("next_bus")).getLineNo());
        return activity;
    }

    private static List<View> children(RecyclerView list) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }

    private static List<String> names(RecyclerView stops) {
        List<String> names = new ArrayList<>();
        for (View row : children(stops)) {
            names.add(text(row, R.id.station_name));
        }
        return names;
    }

    /**
     * The shadow records the resource a drawable was created from, so tests compare R.drawable ids
     * instead of drawable objects.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
