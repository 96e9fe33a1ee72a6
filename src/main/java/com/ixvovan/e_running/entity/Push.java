/*
 * Carries one push message: event and timestamp, display text (title, subtitle, txt, url) and ride
 * details such as line name, start and end stops, fee scale, stop index, reid, charged cost,
 * lineid and direction. It implements Parcelable so a message can be handed between Android
 * components. The Parcel constructor and writeToParcel share one field order, and CREATOR rebuilds
 * instances through the private constructor.
 */
package com.ixvovan.e_running.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * push消息
 */

public class Push implements Parcelable {
    private String event;
    private long timestamp;
    private String subtitle;
    private String title;
    private String url;
    private String busline; //线路名称
    private String start; //起点站名称
    private String end; //终点站名称
    private double ep;
    private double sp;
    private int feescale; //费率1，2，3级
    private int stindex; //在第几站
    private String reid;
    private double cost; //扣费金额
    private String txt;
    private int lineid;
    private int dir; //上/下行

    /**
     * The only public constructor sets event alone. Every other field stays 0 or null until a
     * setter runs, and timestamp is not filled in automatically.
     */
    public Push(String event) {
        this.event = event;
    }


    /**
     * Private, so outside code builds instances from a Parcel only through CREATOR.
     */
    private Push(Parcel in) {
        event = in.readString();
        timestamp = in.readLong();
        subtitle = in.readString();
        title = in.readString();
        url = in.readString();
        // The read order differs from the field declaration order, with txt after url and sp
        // before ep. That works because writeToParcel uses the same order, and any edit must keep
        // the two sequences matched step by step.
        txt = in.readString();
        busline = in.readString();
        start = in.readString();
        end = in.readString();
        sp = in.readDouble();
        ep = in.readDouble();
        feescale = in.readInt();
        stindex = in.readInt();
        reid = in.readString();
        cost = in.readDouble();
        lineid = in.readInt();
        dir = in.readInt();
    }

    /**
     * Writes all seventeen fields. A field added to the class but not to this method and the
     * Parcel constructor is silently lost when the object crosses a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event);
        dest.writeLong(timestamp);
        dest.writeString(subtitle);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(txt);
        dest.writeString(busline);
        dest.writeString(start);
        dest.writeString(end);
        // sp is written before ep. Swapping only these two lines would exchange the two values on
        // the receiving side without any error.
        dest.writeDouble(sp);
        dest.writeDouble(ep);
        dest.writeInt(feescale);
        dest.writeInt(stindex);
        dest.writeString(reid);
        dest.writeDouble(cost);
        dest.writeInt(lineid);
        dest.writeInt(dir);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android's parceling to recreate Push objects. newArray only allocates an empty array
     * of the requested size.
     */
    public static final Creator<Push> CREATOR = new Creator<Push>() {
        @Override
        public Push createFromParcel(Parcel in) {
            return new Push(in);
        }

        @Override
        public Push[] newArray(int size) {
            return new Push[size];
        }
    };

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBusline() {
        return busline;
    }

    public void setBusline(String busline) {
        this.busline = busline;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public double getEp() {
        return ep;
    }

    public void setEp(double ep) {
        this.ep = ep;
    }

    public double getSp() {
        return sp;
    }

    public void setSp(double sp) {
        this.sp = sp;
    }

    public int getFeescale() {
        return feescale;
    }

    public void setFeescale(int feescale) {
        this.feescale = feescale;
    }

    public int getStindex() {
        return stindex;
    }

    public void setStindex(int stindex) {
        this.stindex = stindex;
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

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getLineid() {
        return lineid;
    }

    public void setLineid(int lineid) {
        this.lineid = lineid;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }
}
