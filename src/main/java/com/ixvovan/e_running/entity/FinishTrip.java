/*
 * Holds the result of ending a ride: fare amount, boarding time, stop, remark, a coupon id and
 * lists of Coupon and Billing entries, plus tcode, event, timestamp and reid. It implements
 * Parcelable so it can be passed between Android components. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.ixvovan.e_running.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 结束乘车记录信息
 */
public class FinishTrip implements Parcelable {
    private int tcode;
    private String event;
    private long timestamp;
    private String reid;
    private double cost;
    private String getontime;
    private String stop;
    private String remark;
    private int bid; //优惠券id
    private ArrayList<Coupon> couponList;
    private ArrayList<Billing> billinglist;

    public FinishTrip() {
    }

    /**
     * Fills only the five fare-related fields. tcode, event, timestamp and reid stay 0 or null,
     * and both lists stay null until their setters are called.
     */
    public FinishTrip(double cost, String getontime, String stop, String remark, int bid) {
        this.cost = cost;
        this.getontime = getontime;
        this.stop = stop;
        this.remark = remark;
        this.bid = bid;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other misaligns every later read.
     */
    protected FinishTrip(Parcel in) {
        tcode = in.readInt();
        event = in.readString();
        timestamp = in.readLong();
        reid = in.readString();
        cost = in.readDouble();
        getontime = in.readString();
        stop = in.readString();
        remark = in.readString();
        bid = in.readInt();
        // A list written as null comes back as null rather than empty, so callers of getCouponList
        // and getBillinglist must check for null.
        couponList = in.createTypedArrayList(Coupon.CREATOR);
        billinglist = in.createTypedArrayList(Billing.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tcode);
        dest.writeString(event);
        dest.writeLong(timestamp);
        dest.writeString(reid);
        dest.writeDouble(cost);
        dest.writeString(getontime);
        dest.writeString(stop);
        dest.writeString(remark);
        dest.writeInt(bid);
        dest.writeTypedList(couponList);
        dest.writeTypedList(billinglist);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<FinishTrip> CREATOR = new Creator<FinishTrip>() {
        @Override
        public FinishTrip createFromParcel(Parcel in) {
            return new FinishTrip(in);
        }

        @Override
        public FinishTrip[] newArray(int size) {
            return new FinishTrip[size];
        }
    };

    public int getTcode() {
        return tcode;
    }

    public void setTcode(int tcode) {
        this.tcode = tcode;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getReid() {
        return reid;
    }

    public void setReid(String reid) {
        this.reid = reid;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getGetontime() {
        return getontime;
    }

    public void setGetontime(String getontime) {
        this.getontime = getontime;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public ArrayList<Coupon> getCouponList() {
        return couponList;
    }

    /**
     * Stores the given list reference itself, so later changes to the caller's list show up here.
     */
    public void setCouponList(ArrayList<Coupon> couponList) {
        this.couponList = couponList;
    }

    public ArrayList<Billing> getBillinglist() {
        return billinglist;
    }

    public void setBillinglist(ArrayList<Billing> billinglist) {
        this.billinglist = billinglist;
    }
}
