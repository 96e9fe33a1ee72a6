// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. Finds the line directions of the bus data by id, or whose name holds the
// query, in the query's city; the first page, answered on the main thread with code 1000.
package com.amap.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.BusData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusLineSearch {
    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BusLineQuery query;
    private OnBusLineSearchListener listener;

    public BusLineSearch(Context context, BusLineQuery query) {
        this.query = query;
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusLineAsyn() {
        final String queryString = query.queryString;
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BusLineItem> found = new ArrayList<>();
                String key = queryString.toLowerCase(Locale.ROOT);
                for (BusData.Line line : BusData.lines()) {
                    boolean match = query.category == BusLineQuery.SearchType.BY_LINE_ID
                            ? line.id.equals(queryString) : line.name.toLowerCase(Locale.ROOT).contains(key);
                    if (match && BusData.inCity(query.city, line.citycode)) {
                        found.add(new BusLineItem(line, true));
                    }
                }
                if (listener != null) {
                    listener.onBusLineSearched(new BusLineResult(found, query.pageSize), 1000);
                }
            }
        });
    }
}
