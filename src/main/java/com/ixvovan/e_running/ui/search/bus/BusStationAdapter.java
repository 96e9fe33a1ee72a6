/*
 * Lists bus stations in a ListView. Each row shows the station name and, beneath it, the names of
 * every line serving that station, read from the station's BusLineItems on each bind.
 */
package com.ixvovan.e_running.ui.search.bus;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.ixvovan.e_running.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stations found: each name with the lines that stop there.
 */
class BusStationAdapter extends BaseAdapter {

    private final ArrayList<BusStationItem> stations;

    BusStationAdapter(ArrayList<BusStationItem> stations) {
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public BusStationItem getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and both text fields are rewritten below, so no stale content
        // survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        }
        BusStationItem station = stations.get(position);
        List<String> lineNames = new ArrayList<>();
        for (BusLineItem line : station.getBusLineItems()) {
            lineNames.add(line.getBusLineName());
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(station.getBusStationName());
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText(TextUtils.join(";", lineNames));
        return convertView;
    }
}
