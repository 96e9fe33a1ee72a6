/*
 * Carries a GPS warning between Android components as a Parcelable: bus line, start and end
 * stations, a timestamp, longitude and latitude, a position, a stop index and a message. Instances
 * are built only by reading a Parcel through CREATOR, because the one constructor is protected and
 * takes a Parcel. writeToParcel writes the same nine fields back in the same order. equals and
 * hashCode both cover all nine fields, so events with equal values also hash alike in sets and
 * maps.
 */
package com.ixvovan.e_running.event;

import android.os.Parcel;
import android.os.Parcelable;

public class GPSWarningEvent implements Parcelable {
    private String busLine;
    private String startStation;
    private String endStation;
    private long timestamp;
    private double longitude;
    private double latitude;
    private int position;
    private int stIndex;
    private String message;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping any two reads
     * would shift every later value, for example moving the longitude into latitude.
     */
    protected GPSWarningEvent(Parcel in) {
        busLine = in.readString();
        startStation = in.readString();
        endStation = in.readString();
        timestamp = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        position = in.readInt();
        stIndex = in.readInt();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busLine);
        dest.writeString(startStation);
        dest.writeString(endStation);
        dest.writeLong(timestamp);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeInt(position);
        dest.writeInt(stIndex);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild events from a Parcel; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<GPSWarningEvent> CREATOR = new Creator<GPSWarningEvent>() {
        @Override
        public GPSWarningEvent createFromParcel(Parcel in) {
            return new GPSWarningEvent(in);
        }

        @Override
        public GPSWarningEvent[] newArray(int size) {
            return new GPSWarningEvent[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GPSWarningEvent that = (GPSWarningEvent) o;

        if (timestamp != that.timestamp) return false;
        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // which agrees with doubleToLongBits in hashCode.
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (position != that.position) return false;
        if (stIndex != that.stIndex) return false;
        if (busLine != null ? !busLine.equals(that.busLine) : that.busLine != null) return false;
        if (startStation != null ? !startStation.equals(that.startStation) : that.startStation != null)
            return false;
        if (endStation != null ? !endStation.equals(that.endStation) : that.endStation != null)
            return false;
        return message != null ? message.equals(that.message) : that.message == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = busLine != null ? busLine.hashCode() : 0;
        result = 31 * result + (startStation != null ? startStation.hashCode() : 0);
        result = 31 * result + (endStation != null ? endStation.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XORing its high and low halves; for 2^32 + 5
        // the high half is 1 and the low half 5, so the result is 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + position;
        result = 31 * result + stIndex;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
