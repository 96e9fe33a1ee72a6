// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see core.BusData. One direction of a bus line; from a station search it comes without its
// stations and track, as AMap's does.
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.BusData;
import com.amap.api.services.core.LatLonPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds one bus line built from a BusData.Line: id, name, city code, prices, and the first and
 * last bus times parsed as HH:mm (null when absent or unparsable). With withStations it also takes
 * every stop's point into the track and each stop that has a name into the stations. Parcelling
 * writes and reads the fields in one order, with Long.MIN_VALUE standing for a null time.
 */
public class BusLineItem implements Parcelable {
    private String busLineId;
    private String busLineName;
    private String cityCode;
    private List<LatLonPoint> directionsCoordinates = new ArrayList<>();
    private List<BusStationItem> busStations = new ArrayList<>();
    private Date firstBusTime;
    private Date lastBusTime;
    private float basicPrice;
    private float totalPrice;

    public BusLineItem() {
    }

    BusLineItem(BusData.Line line, boolean withStations) {
        busLineId = line.id;
        busLineName = line.name;
        cityCode = line.citycode;
        firstBusTime = time(line.firstTime);
        lastBusTime = time(line.lastTime);
        basicPrice = line.startPrice;
        totalPrice = line.endPrice;
        if (withStations) {
            for (BusData.Stop stop : line.stops) {
                LatLonPoint point = new LatLonPoint(stop.lat, stop.lng);
                directionsCoordinates.add(point);
                if (stop.name != null) {
                    busStations.add(new BusStationItem(stop.name, point, new ArrayList<BusLineItem>()));
                }
            }
        }
    }

    private static Date time(String hhmm) {
        try {
            return hhmm == null ? null : new SimpleDateFormat("HH:mm", Locale.US).parse(hhmm);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    public String getBusLineId() {
        return busLineId;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public List<LatLonPoint> getDirectionsCoordinates() {
        return directionsCoordinates;
    }

    public void setDirectionsCoordinates(List<LatLonPoint> directionsCoordinates) {
        this.directionsCoordinates = directionsCoordinates;
    }

    public List<BusStationItem> getBusStations() {
        return busStations;
    }

    public void setBusStations(List<BusStationItem> busStations) {
        this.busStations = busStations;
    }

    public Date getFirstBusTime() {
        return firstBusTime;
    }

    public Date getLastBusTime() {
        return lastBusTime;
    }

    public float getBasicPrice() {
        return basicPrice;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busLineId);
        dest.writeString(busLineName);
        dest.writeString(cityCode);
        dest.writeTypedList(directionsCoordinates);
        dest.writeTypedList(busStations);
        dest.writeLong(firstBusTime == null ? Long.MIN_VALUE : firstBusTime.getTime());
        dest.writeLong(lastBusTime == null ? Long.MIN_VALUE : lastBusTime.getTime());
        dest.writeFloat(basicPrice);
        dest.writeFloat(totalPrice);
    }

    public static final Creator<BusLineItem> CREATOR = new Creator<BusLineItem>() {
        @Override
        public BusLineItem createFromParcel(Parcel in) {
            BusLineItem item = new BusLineItem();
            item.busLineId = in.readString();
            item.busLineName = in.readString();
            item.cityCode = in.readString();
            in.readTypedList(item.directionsCoordinates, LatLonPoint.CREATOR);
            in.readTypedList(item.busStations, BusStationItem.CREATOR);
            long first = in.readLong();
            long last = in.readLong();
            item.firstBusTime = first == Long.MIN_VALUE ? null : new Date(first);
            item.lastBusTime = last == Long.MIN_VALUE ? null : new Date(last);
            item.basicPrice = in.readFloat();
            item.totalPrice = in.readFloat();
            return item;
        }

        @Override
        public BusLineItem[] newArray(int size) {
            return new BusLineItem[size];
        }
    };
}
