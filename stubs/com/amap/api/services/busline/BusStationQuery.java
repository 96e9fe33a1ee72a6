// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. A bus station query: a station name (or part of one) in a city (name, city
// code or adcode; none for the whole country).
package com.amap.api.services.busline;

public class BusStationQuery {
    final String queryString;
    final String city;
    int pageSize = 20;

    public BusStationQuery(String query, String city) {
        this.queryString = query;
        this.city = city;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
