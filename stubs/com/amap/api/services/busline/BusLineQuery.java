// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. A bus line query: a line name (or part of one) or a line id, in a city
// (name, city code or adcode; none for the whole country).
package com.amap.api.services.busline;

public class BusLineQuery {
    public enum SearchType {
        BY_LINE_ID, BY_LINE_NAME
    }

    String queryString;
    final SearchType category;
    final String city;
    int pageSize = 20;

    public BusLineQuery(String query, SearchType category, String city) {
        this.queryString = query;
        this.category = category;
        this.city = city;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
