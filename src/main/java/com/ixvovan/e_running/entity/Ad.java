package com.ixvovan.e_running.entity;

/**
 * The drawer ad (AdApi, AdCache).
 */
public class Ad {
    private int adid;
    private String imgurl;

    public int getAdid() {
        return adid;
    }

    public String getImgurl() {
        return imgurl;
    }
}
