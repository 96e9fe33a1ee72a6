/*
 * Shows a confirmation screen with the paid amount, which travels in the fragment's arguments from
 * newInstance to onCreateView.
 */
package com.ixvovan.e_running.ui.recharge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovan.e_running.R;

/**
 * Laid over the recharge page after a payment: the amount paid. Back removes it.
 */
public class PaySuccessFragment extends Fragment {
    private static final String AMOUNT = "amount";

    /**
     * The amount is kept in the arguments bundle rather than a field, so the framework restores it
     * when it recreates the fragment. Build the fragment through this method, because onCreateView
     * reads the arguments without a null check.
     */
    public static PaySuccessFragment newInstance(String amount) {
        Bundle args = new Bundle();
        args.putString(AMOUNT, amount);
        PaySuccessFragment fragment = new PaySuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_success, container, false);
        TextView amountView = (TextView) view.findViewById(R.id.tv_pay_amount);
        // The amount string goes into pay_amount_format as given; no number formatting happens
        // here.
        amountView.setText(getString(R.string.pay_amount_format, getArguments().getString(AMOUNT)));
        return view;
    }
}
