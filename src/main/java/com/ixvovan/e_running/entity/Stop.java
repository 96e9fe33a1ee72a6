/*
 * Pairs a tcode with a list of StopGPS points, both read through getters only.
 */
package com.ixvovan.e_running.entity;

import java.util.List;

public class Stop {
    private int tcode;
    private List<StopGPS> gps;

    public int getTcode() {
        return tcode;
    }

    public List<StopGPS> getGps() {
        return gps;
    }

}
