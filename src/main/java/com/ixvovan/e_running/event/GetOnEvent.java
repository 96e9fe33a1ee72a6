/*
 * Holds boarding details as a mutable Parcelable bean. PushReceiver builds one with the
 * no-argument constructor and setters, posts it on EventBus and passes it to TripEvents.startTrip.
 * CREATOR and the private Parcel constructor rebuild copies written by writeToParcel. The two
 * Parcel methods share one fixed field order, and equals and hashCode both cover all eleven
 * fields, so any new field has to be added in all four places.
 */
package com.ixvovan.e_running.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Boarding details of a trip, filled through setters from a "tripUpdate" push. Its line id and
 * dir pick the stop list to request, and the whole event is handed over when the trip starts.
 */
public class GetOnEvent implements Parcelable {
    private String busLine;
    private String startStation;
    private int lineId;
    private long timestamp;
    private int feeScale;
    private double endPoint;
    private double startPoint;
    private int stIndex;
    private String reid;
    private String endStation;
    private int dir;

    /**
     * Leaves strings null and numbers zero until the setters run; nothing here checks that every
     * field was set.
     */
    public GetOnEvent() {
    }

    /**
     * Must read the eleven fields in the same order writeToParcel writes them: two strings, the
     * line id, a long, the fee scale, two doubles, stIndex, reid, then endStation and dir. Any
     * change has to be mirrored on both sides.
     */
    private GetOnEvent(Parcel in) {
        busLine = in.readString();
        startStation = in.readString();
        lineId = in.readInt();
        timestamp = in.readLong();
        feeScale = in.readInt();
        endPoint = in.readDouble();
        startPoint = in.readDouble();
        stIndex = in.readInt();
        reid = in.readString();
        endStation = in.readString();
        dir = in.readInt();
    }

    /**
     * flags are ignored and every field is written unconditionally, null strings included, since
     * writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busLine);
        dest.writeString(startStation);
        dest.writeInt(lineId);
        dest.writeLong(timestamp);
        dest.writeInt(feeScale);
        dest.writeDouble(endPoint);
        dest.writeDouble(startPoint);
        dest.writeInt(stIndex);
        dest.writeString(reid);
        dest.writeString(endStation);
        dest.writeInt(dir);
    }

    /**
     * Zero declares that the written content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling, so it must stay public,
     * static and keep that name.
     */
    public static final Creator<GetOnEvent> CREATOR = new Creator<GetOnEvent>() {
        @Override
        public GetOnEvent createFromParcel(Parcel in) {
            return new GetOnEvent(in);
        }

        @Override
        public GetOnEvent[] newArray(int size) {
            return new GetOnEvent[size];
        }
    };

    public String getBusLine() {
        return busLine;
    }

    public void setBusLine(String busLine) {
        this.busLine = busLine;
    }

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getFeeScale() {
        return feeScale;
    }

    public void setFeeScale(int feeScale) {
        this.feeScale = feeScale;
    }

    public double getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(double endPoint) {
        this.endPoint = endPoint;
    }

    public double getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(double startPoint) {
        this.startPoint = startPoint;
    }

    public int getStIndex() {
        return stIndex;
    }

    public void setStIndex(int stIndex) {
        this.stIndex = stIndex;
    }

    public String getReid() {
        return reid;
    }

    public void setReid(String reid) {
        this.reid = reid;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetOnEvent that = (GetOnEvent) o;

        // Primitive fields are compared first and strings last; the order affects only speed, not
        // the result.
        if (timestamp != that.timestamp) return false;
        if (feeScale != that.feeScale) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // doubleToLongBits in hashCode so equal events hash alike.
        if (Double.compare(that.endPoint, endPoint) != 0) return false;
        if (Double.compare(that.startPoint, startPoint) != 0) return false;
        if (stIndex != that.stIndex) return false;
        if (lineId != that.lineId) return false;
        if (dir != that.dir) return false;
        // Null-safe string checks: two nulls count as equal, while one null and one non-null count
        // as different.
        if (busLine != null ? !busLine.equals(that.busLine) : that.busLine != null) return false;
        if (startStation != null ? !startStation.equals(that.startStation) : that.startStation != null)
            return false;
        if (endStation != null ? !endStation.equals(that.endStation) : that.endStation != null)
            return false;
        return reid != null ? reid.equals(that.reid) : that.reid == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Starts from the busLine hash, then for each further field multiplies the running value
        // by 31 and adds that field's hash, with null strings counting as 0; int overflow simply
        // wraps.
        result = busLine != null ? busLine.hashCode() : 0;
        result = 31 * result + (startStation != null ? startStation.hashCode() : 0);
        result = 31 * result + lineId;
        // The long timestamp is folded into an int by XORing its two 32-bit halves; for example,
        // 2^32 + 5 gives 1 XOR 5 = 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + feeScale;
        // Doubles are hashed by their bit pattern, folded the same way as the timestamp.
        temp = Double.doubleToLongBits(endPoint);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(startPoint);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + stIndex;
        result = 31 * result + (reid != null ? reid.hashCode() : 0);
        result = 31 * result + (endStation != null ? endStation.hashCode() : 0);
        result = 31 * result + dir;
        return result;
    }
}
