/*
 * Wraps an AMap BusLineItem in a Serializable holder; Java serialization of it succeeds only if
 * the held item is itself serializable.
 */
package com.ixvovan.e_running.bean;

import com.amap.api.services.busline.BusLineItem;

import java.io.Serializable;

/*高德地图*/
public class MyBusLineItem implements Serializable {
    public BusLineItem buslineItem;

    public BusLineItem getBuslineItem() {
        return buslineItem;
    }

    public void setBuslineItem(BusLineItem buslineItem) {
        this.buslineItem = buslineItem;
    }
}
