/*
 * A parcelable bus stop or track point with its name, coordinates, stop index and kind, read back
 * only through getters. The Parcel constructor and writeToParcel must read and write the five
 * fields in the same order (name, lat, lng, stindex, identify). Otherwise a stop sent between
 * components comes back with its values shifted into the wrong fields.
 */
package com.ixvovan.e_running.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 站点。identify 为 4 的是轨迹点，stindex 与它前面的站相同
 */
public class Busstop implements Parcelable {
    private String name;
    private double lat;
    private double lng;
    /**
     * Kept as a double and written with writeDouble, so the parcel layout depends on this type;
     * changing it to int means changing both parcel methods.
     */
    private double stindex;
    private int identify;

    protected Busstop(Parcel in) {
        name = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        stindex = in.readDouble();
        identify = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(stindex);
        dest.writeInt(identify);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds stops from a parcel through the protected constructor; newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<Busstop> CREATOR = new Creator<Busstop>() {
        @Override
        public Busstop createFromParcel(Parcel in) {
            return new Busstop(in);
        }

        @Override
        public Busstop[] newArray(int size) {
            return new Busstop[size];
        }
    };

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getStindex() {
        return stindex;
    }

    public int getIdentify() {
        return identify;
    }
}
