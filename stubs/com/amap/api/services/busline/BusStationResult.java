// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. The first page of a bus station search, the number of pages and the query.
package com.amap.api.services.busline;

import java.util.ArrayList;
import java.util.List;

public class BusStationResult {
    private final List<BusStationItem> busStations;
    private final int pageCount;
    private final BusStationQuery query;

    BusStationResult(List<BusStationItem> found, int pageSize, BusStationQuery query) {
        busStations = new ArrayList<>(found.subList(0, Math.min(pageSize, found.size())));
        pageCount = (found.size() + pageSize - 1) / pageSize;
        this.query = query;
    }

    public BusStationQuery getQuery() {
        return query;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<BusStationItem> getBusStations() {
        return busStations;
    }
}
