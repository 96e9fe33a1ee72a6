/*
 * A parcelable coupon holding an id, an amount and a creation time as text. Only the amount and
 * time have getters, but the id still travels through the parcel so the coupon survives being
 * passed whole.
 */
package com.ixvovan.e_running.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券
 */
public class Coupon implements Parcelable {
    private int id;
    private double cost;
    private String createtime;

    /**
     * Reads in the exact order writeToParcel writes (int, double, String); the two must change
     * together.
     */
    protected Coupon(Parcel in) {
        id = in.readInt();
        cost = in.readDouble();
        createtime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(cost);
        dest.writeString(createtime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public double getCost() {
        return cost;
    }

    public String getCreatetime() {
        return createtime;
    }
}
