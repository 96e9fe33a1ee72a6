// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. The places it knows are the bus stations of the bus data (type 交通设施服务;
// 公交车站;公交车站相关, in English Transportation Service;Bus Station;Bus Station Related, snippet the lines
// that stop there). A keyword matches a title or the type in either language; the
// category, a type part of "a|b|c"; the city, a name, city code or adcode (none for the whole country);
// a bound, the places within its radius, nearest first with their distance. The first page, answered
// on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.BusData;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class PoiSearch {
    private static final String BUS_STATION_TYPE = "交通设施服务;公交车站;公交车站相关";
    private static final String BUS_STATION_TYPE_EN = "transportation service;bus station;bus station related";

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * This stub never calls this method, since it has no search by POI id like AMap's
         * searchPOIIdAsyn.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private boolean cityLimit;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) {
                return false;
            }
            Query other = (Query) o;
            return same(query, other.query) && same(category, other.category) && same(city, other.city)
                    && pageSize == other.pageSize && cityLimit == other.cityLimit;
        }

        @Override
        public int hashCode() {
            return (query == null ? 0 : query.hashCode()) * 31 + pageSize;
        }

        private static boolean same(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this(center, radiusInMeters, true);
        }

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The whole search runs on the main thread here, posted to the handler, whereas AMap's
     * searchPOIAsyn does the work off the main thread and only delivers the callback there.
     */
    public void searchPOIAsyn() {
        final SearchBound bound = this.bound;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> found = new ArrayList<>();
                for (BusData.Station station : BusData.stations()) {
                    if (!matches(station)) {
                        continue;
                    }
                    Set<String> lineNos = new LinkedHashSet<>();
                    for (BusData.Line line : station.lines) {
                        lineNos.add(line.lineNo);
                    }
                    PoiItem item = new PoiItem(station.id, new LatLonPoint(station.lat, station.lng), station.name,
                            TextUtils.join(";", lineNos));
                    item.setCityCode(station.citycode);
                    if (bound != null) {
                        float distance = BusData.distance(bound.center.getLatitude(), bound.center.getLongitude(),
                                station.lat, station.lng);
                        if (distance > bound.radius) {
                            continue;
                        }
                        item.setDistance((int) distance);
                    }
                    found.add(item);
                }
                if (bound != null && bound.distanceSort) {
                    Collections.sort(found, new Comparator<PoiItem>() {
                        @Override
                        public int compare(PoiItem a, PoiItem b) {
                            return a.getDistance() - b.getDistance();
                        }
                    });
                }
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, bound, found, query.pageSize), 1000);
                }
            }
        });
    }

    private boolean matches(BusData.Station station) {
        if (query.query != null && !query.query.isEmpty() && !station.name.contains(query.query)
                && !BUS_STATION_TYPE.contains(query.query)
                && !BUS_STATION_TYPE_EN.contains(query.query.toLowerCase(Locale.ROOT))) {
            return false;
        }
        if (query.category != null && !query.category.isEmpty()) {
            boolean inCategory = false;
            // Categories match here only as text within the Chinese type string, so numeric type
            // codes, which AMap also accepts, match nothing in this stub.
            for (String part : query.category.split("\\|")) {
                inCategory |= !part.isEmpty() && BUS_STATION_TYPE.contains(part);
            }
            if (!inCategory) {
                return false;
            }
        }
        // This stub ignores setCityLimit, so a given city always filters the results, while in
        // AMap a false city limit only favours that city and can still return places from other
        // cities.
        return BusData.inCity(query.city, station.citycode);
    }
}
