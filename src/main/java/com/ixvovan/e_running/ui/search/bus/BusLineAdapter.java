/*
 * Lists bus lines in a ListView, one text row per line showing its name, in the order of the list
 * passed in.
 */
package com.ixvovan.e_running.ui.search.bus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.ixvovan.e_running.R;

import java.util.ArrayList;

/**
 * Lines by name.
 */
public class BusLineAdapter extends BaseAdapter {

    /**
     * The caller's list is used directly, not copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    private final ArrayList<BusLineItem> lines;

    public BusLineAdapter(ArrayList<BusLineItem> lines) {
        this.lines = lines;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public BusLineItem getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only a missing row is inflated; the text is overwritten on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(lines.get(position).getBusLineName());
        return convertView;
    }
}
