package com.ixvovan.e_running.ui.search.line;

import com.amap.api.services.core.PoiItem;
import com.ixvovan.e_running.ui.search.bus.NearbyBusAdapter;

import java.util.ArrayList;

/**
 * Places found by keyword, with their distance from your location once it is known.
 */
class PoiItemAdapter extends NearbyBusAdapter {

    PoiItemAdapter(ArrayList<PoiItem> items) {
        super(items);
    }

    void setLocation(double lat, double lng) {
        setCenter(lat, lng);
    }
}
