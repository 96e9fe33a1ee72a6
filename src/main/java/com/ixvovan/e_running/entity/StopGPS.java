/*
 * One GPS record with id, creation time string, latitude, longitude, divicecode and a boolean
 * direction. It has getters only, so values are never changed through this class.
 */
package com.ixvovan.e_running.entity;

public class StopGPS {
    private int id;
    private String createTime;
    private double latitude;
    private double longitude;
    private String divicecode;
    private boolean direction;

    public int getId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDivicecode() {
        return divicecode;
    }

    public boolean isDirection() {
        return direction;
    }
}
