/*
 * Turns a list of Billing records into list rows, in list order. getView inflates item_bill only
 * when the list has no spare row to reuse, then fills the remark, the create time and a cost
 * string built from the bill_cost_format resource with the bill's cost.
 */
package com.ixvovan.e_running.ui.bill;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.entity.Billing;

import java.util.ArrayList;

/**
 * Bill rows: what for, when, and the amount (+ in, - out).
 */
public class BillAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference, so rows follow whatever that list holds when the
     * list view next asks.
     */
    private final ArrayList<Billing> billings;

    public BillAdapter(ArrayList<Billing> billings) {
        this.billings = billings;
    }

    @Override
    public int getCount() {
        return billings.size();
    }

    @Override
    public Billing getItem(int position) {
        return billings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused row keeps its old texts until the three setText calls below overwrite all
            // of them.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill, parent, false);
        }
        Billing billing = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_bill_remark)).setText(billing.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_bill_time)).setText(billing.getCreateTime());
        ((TextView) convertView.findViewById(R.id.tv_bill_cost)).setText(
                parent.getContext().getString(R.string.bill_cost_format, billing.getCost()));
        return convertView;
    }
}
