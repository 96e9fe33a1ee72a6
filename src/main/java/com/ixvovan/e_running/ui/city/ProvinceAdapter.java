/*
 * Lists the provinces it is given as one plain text row each, showing each province's name, in
 * list order. Rows use the same item_text layout as the city list and are inflated only when none
 * is offered for reuse.
 */
package com.ixvovan.e_running.ui.city;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.ixvovan.e_running.R;

import java.util.List;

/**
 * Provinces (and the built groups) by name.
 */
class ProvinceAdapter extends BaseAdapter {

    private final List<OfflineMapProvince> provinces;

    /**
     * The list is kept by reference, so entries the caller adds or removes show on the next
     * refresh.
     */
    ProvinceAdapter(List<OfflineMapProvince> provinces) {
        this.provinces = provinces;
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public OfflineMapProvince getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is refilled in the next step, so a reused row never keeps an earlier
            // province's name.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(provinces.get(position).getProvinceName());
        return convertView;
    }
}
