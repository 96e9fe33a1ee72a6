package com.ixvovan.e_running.entity;

/**
 * 跳转广告 / 广告动作：action 为 topUp、coupon 或 share
 */
public class JumpAd {
    private String imgurl;
    private String action;

    public String getImgurl() {
        return imgurl;
    }

    public String getAction() {
        return action;
    }
}
