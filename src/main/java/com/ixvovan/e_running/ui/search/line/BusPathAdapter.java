/*
 * Renders bus route plans. For each BusPath, getView walks its steps once and keeps only the steps
 * that ride a bus. From these it builds the line chain, the first boarding stop, the last
 * alighting stop and the total stations passed, then formats them with the walking distance.
 */
package com.ixvovan.e_running.ui.search.line;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.ixvovan.e_running.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Route plans: the lines taken (R.id.tv_line, also the map's title), where to get on and off, the
 * stations passed and the walking.
 */
class BusPathAdapter extends BaseAdapter {

    private final ArrayList<BusPath> paths;

    BusPathAdapter(ArrayList<BusPath> paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public BusPath getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bus_path, parent, false);
        }
        BusPath path = paths.get(position);
        List<String> lineNames = new ArrayList<>();
        // first keeps the line of the first bus step, and last the line of the most recent one
        // seen.
        RouteBusLineItem first = null, last = null;
        // passed sums getPassStationNum over the bus steps, and the walk distance is truncated to
        // an int when formatted. If a path has no bus step, first stays null and the info line is
        // emptied.
        int passed = 0;
        for (BusStep step : path.getSteps()) {
            RouteBusLineItem line = step.getBusLine();
            if (line != null) {
                lineNames.add(line.getBusLineName());
                first = first == null ? line : first;
                last = line;
                passed += line.getPassStationNum();
            }
        }
        ((TextView) convertView.findViewById(R.id.tv_line)).setText(TextUtils.join(" → ", lineNames));
        ((TextView) convertView.findViewById(R.id.tv_path_info)).setText(first == null ? null
                : context.getString(R.string.bus_path_info, first.getDepartureBusStation().getBusStationName(),
                last.getArrivalBusStation().getBusStationName(), passed, (int) path.getWalkDistance()));
        return convertView;
    }
}
