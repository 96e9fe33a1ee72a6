/*
 * Bundles one bus route plan with its start and end points so the route map screen can draw them.
 * The constructor stores the three references as given and the getters return them.
 */
package com.ixvovan.e_running.msg;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

/**
 * 粘性事件：一条公交换乘方案和它的起点、终点，给路线地图（RouteLineGDMapActivity）画
 */
public class RouteMessage {
    private BusPath busPath;
    private LatLonPoint start;
    private LatLonPoint end;

    public RouteMessage(BusPath busPath, LatLonPoint start, LatLonPoint end) {
        this.busPath = busPath;
        this.start = start;
        this.end = end;
    }

    public BusPath getBusPath() {
        return busPath;
    }

    public LatLonPoint getStart() {
        return start;
    }

    public LatLonPoint getEnd() {
        return end;
    }
}
