// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see RouteSearch. The ride of a bus route step: the line direction, where to get on and off,
// the track between, and the number of stations passed between.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteBusLineItem implements Parcelable {
    private final String busLineName;
    private final BusStationItem departureBusStation;
    private final BusStationItem arrivalBusStation;
    private final List<LatLonPoint> polyline;
    private final int passStationNum;

    RouteBusLineItem(String busLineName, BusStationItem departure, BusStationItem arrival,
                     List<LatLonPoint> polyline, int passStationNum) {
        this.busLineName = busLineName;
        this.departureBusStation = departure;
        this.arrivalBusStation = arrival;
        this.polyline = polyline;
        this.passStationNum = passStationNum;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public BusStationItem getDepartureBusStation() {
        return departureBusStation;
    }

    public BusStationItem getArrivalBusStation() {
        return arrivalBusStation;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public int getPassStationNum() {
        return passStationNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busLineName);
        dest.writeParcelable(departureBusStation, flags);
        dest.writeParcelable(arrivalBusStation, flags);
        dest.writeTypedList(polyline);
        dest.writeInt(passStationNum);
    }

    public static final Creator<RouteBusLineItem> CREATOR = new Creator<RouteBusLineItem>() {
        @Override
        public RouteBusLineItem createFromParcel(Parcel in) {
            ClassLoader loader = RouteBusLineItem.class.getClassLoader();
            return new RouteBusLineItem(in.readString(), (BusStationItem) in.readParcelable(loader),
                    (BusStationItem) in.readParcelable(loader), in.createTypedArrayList(LatLonPoint.CREATOR), in.readInt());
        }

        @Override
        public RouteBusLineItem[] newArray(int size) {
            return new RouteBusLineItem[size];
        }
    };
}
