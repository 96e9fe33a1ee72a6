/*
 * Lists PoiItems with a title, a snippet and an optional straight-line distance. The distance
 * depends on a centre that setCenter stores. Each getView measures from that centre to the item's
 * coordinates with AMapUtils, so rows bound before a centre exists show no distance.
 */
package com.ixvovan.e_running.ui.search.bus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ixvovan.e_running.R;

import java.util.ArrayList;

/**
 * Places: each title, its snippet (for a stop, the lines) and, once a centre is set, its distance
 * from there.
 */
public class NearbyBusAdapter extends BaseAdapter {

    private final ArrayList<PoiItem> items;
    /**
     * Null until setCenter is called; setting it does not redraw rows by itself.
     */
    private LatLng center;

    public NearbyBusAdapter(ArrayList<PoiItem> items) {
        this.items = items;
    }

    public void setCenter(double lat, double lng) {
        center = new LatLng(lat, lng);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PoiItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        }
        PoiItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText(item.getSnippet());
        TextView distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
        if (center == null) {
            // Cleared explicitly because a recycled row could still show another item's distance.
            distanceView.setText(null);
        } else {
            LatLonPoint point = item.getLatLonPoint();
            // calculateLineDistance returns metres as a float, and the cast drops the fraction;
            // for example, 152.8 m shows as 152.
            int distance = (int) AMapUtils.calculateLineDistance(center, new LatLng(point.getLatitude(), point.getLongitude()));
            distanceView.setText(parent.getContext().getString(R.string.distance_meters, distance));
        }
        return convertView;
    }
}
