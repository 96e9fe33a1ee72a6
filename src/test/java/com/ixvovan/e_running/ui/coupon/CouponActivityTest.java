/*
 * Drives the coupon screen through Robolectric with calls run in place. A seeded account's list is
 * a header followed by coupon rows, and it keeps its count across a refresh. An account with no
 * coupons gets a single empty-view row, whether it refreshes the screen it already has or opens a
 * new one.
 */
package com.ixvovan.e_running.ui.coupon;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class CouponActivityTest extends ScreenTestBase {

    @Test
    public void theAccountsCouponsListUnderAHeaderAgainOnRefreshAndNoneShowTheEmptyView() {
        runCallsInPlace();
        logIn(SEED_PHONE, SEED_PASSWORD);
        CouponActivity activity = Robolectric.setupActivity(CouponActivity.class);
        settle(); // the list loads 500 ms after the screen shows
        RecyclerView list = activity.findViewById(R.id.lv_coupon_list);
        // Three items with the header as child 0, so the seeded coupons fill the other two rows;
        // the third row's amount is formatted from 5.0.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.coupon_header), ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.amount_format, 5.0), text(list.getChildAt(2), R.id.tv_coupon_amount));

        activity.onRefresh();
        settle();
        assertEquals(3, list.getAdapter().getItemCount());

        // signUp switches the session to a new account, so the existing screen's next refresh asks
        // the server for that account's coupons.
        signUp(); // another account, with no coupons: a refresh shows the empty view alone
        activity.onRefresh();
        settle();
        // One item: the no-coupons row replaces the header and the coupon rows rather than being
        // added to them.
        assertEquals(1, list.getAdapter().getItemCount());
        activity = Robolectric.setupActivity(CouponActivity.class);
        settle();
        list = activity.findViewById(R.id.lv_coupon_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.no_coupons), ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
