package com.ixvovan.e_running.ui.nextbus.stop;

import com.google.gson.reflect.TypeToken;
import com.ixvovan.e_running.entity.Busstop;
import com.ixvovan.e_running.entity.StopGPS;
import com.ixvovan.e_running.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StopListBuilderTest {

    /** five stops due north, 0.01° (about 1112 m) apart */
    private final List<Busstop> stops = JsonUtil.fromJson("[{name:a,lat:30.00,lng:120},{name:b,lat:30.01,lng:120},"
            + "{name:c,lat:30.02,lng:120},{name:d,lat:30.03,lng:120},{name:e,lat:30.04,lng:120}]",
            new TypeToken<List<Busstop>>() {}.getType());
    /** buses at a and c (coming to d), and past d at e */
    private final List<StopGPS> buses = JsonUtil.fromJson("[{latitude:30.001,longitude:120},"
            + "{latitude:30.0195,longitude:120},{latitude:30.041,longitude:120}]",
            new TypeToken<List<StopGPS>>() {}.getType());

    @Test
    public void userOnTheNearestStopComingBusesWithStopsAndDistanceTheClosestNearestNoneWithoutAFix() {
        List<BusStopItem> items = StopListBuilder.build(30.029, 120, stops, buses);

        assertEquals(5, items.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(stops.get(i), items.get(i).getBusStop());
            assertEquals(i == 3, items.get(i).isUserPosition());
            assertEquals(i != 1 && i != 3, items.get(i).isBusStop());
        }
        assertEquals(3, items.get(0).getOrder());
        assertEquals(3114, items.get(0).getDistance(), 5);
        assertEquals(1, items.get(2).getOrder());
        assertEquals(1056, items.get(2).getDistance(), 5);
        assertTrue(items.get(2).isNearest());
        assertFalse(items.get(0).isNearest());
        // the bus past the user has no distance
        assertEquals(-1, items.get(4).getDistance(), 0);
        assertFalse(items.get(4).isNearest());

        // no fix (0, 0): no user position, no distances
        items = StopListBuilder.build(0, 0, stops, buses);
        assertEquals(5, items.size());
        for (BusStopItem item : items) {
            assertFalse(item.isUserPosition());
            assertEquals(-1, item.getDistance(), 0);
            assertFalse(item.isNearest());
        }
        assertTrue(items.get(0).isBusStop());
    }
}
