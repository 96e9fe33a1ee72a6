package com.ixvovan.e_running.ui.bill;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.StationApi;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.ui.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BillActivityTest extends ScreenTestBase {

    @Test
    public void billsPageOnNearTheEndStopAtAnEmptyPageAndStartOverOnPull() throws Exception {
        runCallsInPlace();
        User user = signUp();
        ride(user, 12);
        BillActivity activity = Robolectric.setupActivity(BillActivity.class);
        ListView list = activity.findViewById(R.id.lv_bill_list);
        assertEquals(10, list.getCount());
        scrollToEnd(list);
        assertEquals(12, list.getCount());
        scrollToEnd(list); // page 2: empty

        ride(user, 20); // page 3 now holds 2 bills
        scrollToEnd(list);
        assertEquals(12, list.getCount());

        pull((SwipeRefreshLayout) activity.findViewById(R.id.srl_refresh_layout));
        assertEquals(10, list.getCount());
        scrollToEnd(list);
        assertEquals(20, list.getCount());

        signUp(); // another account, with no bills, signs in: a pull finds none and clears the list
        pull((SwipeRefreshLayout) activity.findViewById(R.id.srl_refresh_layout));
        assertEquals(0, list.getCount());
    }

    /** Each ride the bus's reader starts and a station update at the last stop ends writes one bill. */
    private static void ride(User user, int rides) {
        for (int i = 0; i < rides; i++) {
            server.board(user.getId(), 1, 0, 1);
            await(StationApi.updateStation(user.getId(), "99", System.currentTimeMillis()));
        }
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        settle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** What a pull past the refresh distance ends in (the spinner's animation that calls it doesn't run here). */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
