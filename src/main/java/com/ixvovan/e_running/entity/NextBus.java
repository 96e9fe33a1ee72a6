/*
 * Describes a bus line: its id, line number, first and last stops, first and last departure times,
 * creation and update dates, and two prices. Fields have no setters and the only constructor reads
 * a Parcel, so within the shown code values enter only through that constructor.
 */
package com.ixvovan.e_running.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NextBus implements Parcelable {

    private int id;
    private String startingStop;
    private String finalStop;
    private String lineNo;
    private String firstDepartureTime;
    private String lastDepartureTime;
    private String createDate;
    private String updateDate;
    private double startprice;
    private double endprice;

    /**
     * Reads the ten fields in the same order writeToParcel writes them. Both methods must change
     * together, or later fields read the wrong bytes.
     */
    protected NextBus(Parcel in) {
        id = in.readInt();
        startingStop = in.readString();
        finalStop = in.readString();
        lineNo = in.readString();
        firstDepartureTime = in.readString();
        lastDepartureTime = in.readString();
        createDate = in.readString();
        updateDate = in.readString();
        startprice = in.readDouble();
        endprice = in.readDouble();
    }

    /**
     * Prices are written last as doubles. Times and dates travel as plain strings, so no parsing
     * or format check happens here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(startingStop);
        dest.writeString(finalStop);
        dest.writeString(lineNo);
        dest.writeString(firstDepartureTime);
        dest.writeString(lastDepartureTime);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeDouble(startprice);
        dest.writeDouble(endprice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android's parceling rebuild NextBus instances and arrays. Each call to createFromParcel
     * makes a new object.
     */
    public static final Creator<NextBus> CREATOR = new Creator<NextBus>() {
        @Override
        public NextBus createFromParcel(Parcel in) {
            return new NextBus(in);
        }

        @Override
        public NextBus[] newArray(int size) {
            return new NextBus[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getStartingStop() {
        return startingStop;
    }

    public String getFinalStop() {
        return finalStop;
    }

    public String getLineNo() {
        return lineNo;
    }

    public String getFirstDepartureTime() {
        return firstDepartureTime;
    }

    public String getLastDepartureTime() {
        return lastDepartureTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public double getStartprice() {
        return startprice;
    }

    public double getEndprice() {
        return endprice;
    }

}
