// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. With no road data, a walk is the straight line between its ends. A bus
// route plan is one line direction of the query's city that serves a stop within 1000 m of the start
// and a later stop within 1000 m of the end (the stops nearest each): walk to the first, ride, walk from
// the second; plans with the least walking first. Answered on the main thread with code 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.BusData;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteSearch {
    private static final float WALK_LIMIT = 1000;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;
        final String city;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.city = city;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint from = query.fromAndTo.from;
                LatLonPoint to = query.fromAndTo.to;
                List<WalkPath> paths = new ArrayList<>();
                paths.add(new WalkPath(walk(from, to)));
                if (listener != null) {
                    listener.onWalkRouteSearched(new WalkRouteResult(paths, from, to), 1000);
                }
            }
        });
    }

    public void calculateBusRouteAsyn(final BusRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint from = query.fromAndTo.from;
                LatLonPoint to = query.fromAndTo.to;
                List<BusPath> paths = new ArrayList<>();
                for (BusData.Line line : BusData.lines()) {
                    if (!BusData.inCity(query.city, line.citycode)) {
                        continue;
                    }
                    int board = nearestStop(line, from);
                    int alight = nearestStop(line, to);
                    if (board < 0 || alight < 0 || board >= alight) {
                        continue;
                    }
                    BusStationItem departure = station(line.stops.get(board));
                    BusStationItem arrival = station(line.stops.get(alight));
                    List<LatLonPoint> polyline = new ArrayList<>();
                    int passed = 0;
                    for (int i = board; i <= alight; i++) {
                        BusData.Stop stop = line.stops.get(i);
                        polyline.add(new LatLonPoint(stop.lat, stop.lng));
                        if (i > board && i < alight && stop.name != null) {
                            passed++;
                        }
                    }
                    List<BusStep> steps = new ArrayList<>();
                    steps.add(new BusStep(new RouteBusWalkItem(walk(from, departure.getLatLonPoint())),
                            new RouteBusLineItem(line.name, departure, arrival, polyline, passed)));
                    steps.add(new BusStep(new RouteBusWalkItem(walk(arrival.getLatLonPoint(), to)), null));
                    paths.add(new BusPath(steps));
                }
                Collections.sort(paths, new Comparator<BusPath>() {
                    @Override
                    public int compare(BusPath a, BusPath b) {
                        return Float.compare(a.getWalkDistance(), b.getWalkDistance());
                    }
                });
                if (listener != null) {
                    listener.onBusRouteSearched(new BusRouteResult(paths), 1000);
                }
            }
        });
    }

    /** The index of the named stop nearest the point, if within the walk limit, else -1. */
    private static int nearestStop(BusData.Line line, LatLonPoint point) {
        int nearest = -1;
        float best = WALK_LIMIT;
        for (int i = 0; i < line.stops.size(); i++) {
            BusData.Stop stop = line.stops.get(i);
            float distance = BusData.distance(point.getLatitude(), point.getLongitude(), stop.lat, stop.lng);
            if (stop.name != null && distance <= best) {
                best = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    private static BusStationItem station(BusData.Stop stop) {
        BusStationItem station = new BusStationItem();
        station.setBusStationName(stop.name);
        station.setLatLonPoint(new LatLonPoint(stop.lat, stop.lng));
        return station;
    }

    private static List<WalkStep> walk(LatLonPoint from, LatLonPoint to) {
        List<WalkStep> steps = new ArrayList<>();
        steps.add(new WalkStep(from, to, BusData.distance(from.getLatitude(), from.getLongitude(),
                to.getLatitude(), to.getLongitude())));
        return steps;
    }
}
