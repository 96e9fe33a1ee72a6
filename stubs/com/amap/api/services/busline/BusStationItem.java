// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. A bus station: a named stop of the bus data, with the lines that stop there
// (from a station search; without their stations, as AMap's).
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class BusStationItem implements Parcelable {
    private String busStationName;
    private LatLonPoint latLonPoint;
    private List<BusLineItem> busLineItems = new ArrayList<>();

    public BusStationItem() {
    }

    BusStationItem(String name, LatLonPoint point, List<BusLineItem> lines) {
        busStationName = name;
        latLonPoint = point;
        busLineItems = lines;
    }

    public String getBusStationName() {
        return busStationName;
    }

    public void setBusStationName(String busStationName) {
        this.busStationName = busStationName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public List<BusLineItem> getBusLineItems() {
        return busLineItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busStationName);
        dest.writeParcelable(latLonPoint, flags);
        dest.writeTypedList(busLineItems);
    }

    public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
        @Override
        public BusStationItem createFromParcel(Parcel in) {
            BusStationItem item = new BusStationItem();
            item.busStationName = in.readString();
            item.latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
            in.readTypedList(item.busLineItems, BusLineItem.CREATOR);
            return item;
        }

        @Override
        public BusStationItem[] newArray(int size) {
            return new BusStationItem[size];
        }
    };
}
