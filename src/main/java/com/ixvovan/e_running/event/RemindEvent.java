package com.ixvovan.e_running.event;

/**
 * A stop reminder on a trip: the line (with its start and end stations), the station to remind
 * of and where to remind. Kept by TripCache.
 */
public class RemindEvent {
    private String busLine;
    private String startStation;
    private String endStation;
    private String stationName;
    private double remindPosition;

    public String getBuslineName() {
        return busLine;
    }

    public String getStartStation() {
        return startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public String getStationName() {
        return stationName;
    }

    public double getRemindPosition() {
        return remindPosition;
    }
}
