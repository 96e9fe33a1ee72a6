// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. The first page of a bus line search and the number of pages.
package com.amap.api.services.busline;

import java.util.ArrayList;
import java.util.List;

public class BusLineResult {
    private final List<BusLineItem> busLines;
    private final int pageCount;

    BusLineResult(List<BusLineItem> found, int pageSize) {
        busLines = new ArrayList<>(found.subList(0, Math.min(pageSize, found.size())));
        pageCount = (found.size() + pageSize - 1) / pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<BusLineItem> getBusLines() {
        return busLines;
    }
}
