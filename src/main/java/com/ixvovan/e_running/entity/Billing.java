/*
 * A bill entry that can be passed between Android components as a Parcelable. The sign of cost
 * tells income from spending.
 */
package com.ixvovan.e_running.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账单：cost 为正是收入（充值），为负是支出（乘车）
 */
public class Billing implements Parcelable {
    private int id;
    private String remark;
    private double cost;
    private String createTime;

    /**
     * Fields are read in the same order writeToParcel writes them: id, remark, cost, then
     * createTime. Changing one order without the other mixes up the fields.
     */
    protected Billing(Parcel in) {
        id = in.readInt();
        remark = in.readString();
        cost = in.readDouble();
        createTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(remark);
        dest.writeDouble(cost);
        dest.writeString(createTime);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks for this public static CREATOR to rebuild Billing objects and arrays from a
     * Parcel.
     */
    public static final Creator<Billing> CREATOR = new Creator<Billing>() {
        @Override
        public Billing createFromParcel(Parcel in) {
            return new Billing(in);
        }

        @Override
        public Billing[] newArray(int size) {
            return new Billing[size];
        }
    };

    public String getRemark() {
        return remark;
    }

    public double getCost() {
        return cost;
    }

    public String getCreateTime() {
        return createTime;
    }
}
