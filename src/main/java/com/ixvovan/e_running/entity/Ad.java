/*
 * A side-bar ad, made of an id and an image URL.
 */
package com.ixvovan.e_running.entity;

import android.text.TextUtils;

/**
 * 侧栏广告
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ad)) return false;
        Ad ad = (Ad) o;
        // Ads with the same adid but different image URLs are unequal, yet they share a hash.
        return adid == ad.adid && TextUtils.equals(imgurl, ad.imgurl);
    }

    @Override
    public int hashCode() {
        // Hashing by adid alone stays consistent with equals, since equal ads always share adid.
        return adid;
    }
}
