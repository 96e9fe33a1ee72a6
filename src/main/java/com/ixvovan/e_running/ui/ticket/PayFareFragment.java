/*
 * Renders a finished trip's settlement from the FinishTrip given through setTrip. setTrip must be
 * called before the view is created, because onCreateView reads every field from it. The done
 * button calls the Listener from setListener, so that must be set before the user can tap it.
 */
package com.ixvovan.e_running.ui.ticket;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.entity.Billing;
import com.ixvovan.e_running.entity.FinishTrip;

/**
 * A finished trip's settlement: the fare charged to the balance, the get-on time and the get-off
 * station, the coupon used and the bill written. Done hands back to the ride code (Listener.onFarePaid).
 */
public class PayFareFragment extends Fragment {

    public interface Listener {
        void onFarePaid();
    }

    private Listener listener;
    private FinishTrip trip;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTrip(FinishTrip trip) {
        this.trip = trip;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_fare, container, false);
        ((TextView) view.findViewById(R.id.tv_fare)).setText(getString(R.string.ticket_amount, trip.getCost()));
        ((TextView) view.findViewById(R.id.tv_get_on_time)).setText(getString(R.string.ticket_get_on_time, trip.getGetontime()));
        ((TextView) view.findViewById(R.id.tv_get_off_station)).setText(getString(R.string.ticket_get_off_station, trip.getStop()));
        TextView couponView = (TextView) view.findViewById(R.id.tv_coupon);
        // A null or empty coupon list shows the no-coupon text; otherwise only the first coupon's
        // cost is shown.
        if (trip.getCouponList() == null || trip.getCouponList().isEmpty()) {
            couponView.setText(R.string.ticket_no_coupon);
        } else {
            couponView.setText(getString(R.string.ticket_coupon, trip.getCouponList().get(0).getCost()));
        }
        // One line is built per bill, each ending in a newline, and trim drops the last one. A
        // null or empty bill list leaves the field empty.
        StringBuilder bills = new StringBuilder();
        if (trip.getBillinglist() != null) {
            for (Billing billing : trip.getBillinglist()) {
                bills.append(getString(R.string.ticket_bill, billing.getRemark(), billing.getCost())).append('\n');
            }
        }
        ((TextView) view.findViewById(R.id.tv_bills)).setText(bills.toString().trim());
        view.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFarePaid();
            }
        });
        return view;
    }
}
