/*
 * Lists the cities it is given as one plain text row each, in list order, showing each city's
 * name. The item_text layout is inflated only when the list view has no old row to reuse.
 */
package com.ixvovan.e_running.ui.city;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.ixvovan.e_running.R;

import java.util.List;

/**
 * The cities of one province by name.
 */
class CityAdapter extends BaseAdapter {

    private final List<OfflineMapCity> cities;

    /**
     * The list is kept by reference, so getCount and getView always read the caller's current
     * contents.
     */
    CityAdapter(List<OfflineMapCity> cities) {
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public OfflineMapCity getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a place in the list and not a particular
        // city.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself; the parent is still
            // passed so the row gets its layout params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(cities.get(position).getCity());
        return convertView;
    }
}
