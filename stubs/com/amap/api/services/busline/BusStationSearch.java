// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. Finds the named stops of the bus data whose name holds the query, in the
// query's city, each with the lines that stop there; the first page, answered on the main thread with
// code 1000.
package com.amap.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.BusData;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class BusStationSearch {
    public interface OnBusStationSearchListener {
        void onBusStationSearched(BusStationResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BusStationQuery query;
    private OnBusStationSearchListener listener;

    public BusStationSearch(Context context, BusStationQuery query) {
        this.query = query;
    }

    public void setOnBusStationSearchListener(OnBusStationSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusStationAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BusStationItem> found = new ArrayList<>();
                for (BusData.Station station : BusData.stations()) {
                    if (station.name.contains(query.queryString) && BusData.inCity(query.city, station.citycode)) {
                        List<BusLineItem> lines = new ArrayList<>();
                        for (BusData.Line line : station.lines) {
                            lines.add(new BusLineItem(line, false));
                        }
                        found.add(new BusStationItem(station.name, new LatLonPoint(station.lat, station.lng), lines));
                    }
                }
                if (listener != null) {
                    listener.onBusStationSearched(new BusStationResult(found, query.pageSize, query), 1000);
                }
            }
        });
    }
}
