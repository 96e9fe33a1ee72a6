/*
 * Plain holder for a bus line name and its station lists; getBusStation and setBusStation read and
 * write the busStationName field, whose inner lists are untyped.
 */
package com.ixvovan.e_running.bean;

import java.util.ArrayList;

public class BusLine  {
    public String busLineName;

    public ArrayList<ArrayList> busStationName;

    public String getBusLineName() {
        return busLineName;
    }

    public void setBusLineName(String busLineName) {
        this.busLineName = busLineName;
    }

    public ArrayList<ArrayList> getBusStation() {
        return busStationName;
    }

    public void setBusStation(ArrayList<ArrayList> busStation) {
        this.busStationName = busStation;
    }


}
