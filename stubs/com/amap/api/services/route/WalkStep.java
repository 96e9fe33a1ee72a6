// Stand-in for AMap's search SDK (com.amap.api.services), which answers only error 1804 without AMap's
// servers: see RouteSearch. One step of a walk: with no road data, a straight line on no named road.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class WalkStep implements Parcelable {
    private final List<LatLonPoint> polyline = new ArrayList<>();
    private final float distance;

    WalkStep(LatLonPoint from, LatLonPoint to, float distance) {
        polyline.add(from);
        polyline.add(to);
        this.distance = distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public String getRoad() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(polyline.get(0), flags);
        dest.writeParcelable(polyline.get(1), flags);
        dest.writeFloat(distance);
    }

    public static final Creator<WalkStep> CREATOR = new Creator<WalkStep>() {
        @Override
        public WalkStep createFromParcel(Parcel in) {
            ClassLoader loader = WalkStep.class.getClassLoader();
            return new WalkStep((LatLonPoint) in.readParcelable(loader), (LatLonPoint) in.readParcelable(loader),
                    in.readFloat());
        }

        @Override
        public WalkStep[] newArray(int size) {
            return new WalkStep[size];
        }
    };
}
