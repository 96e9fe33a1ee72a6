/*
 * Wraps the list of the user's coupons; getCouponList returns the held list, null until filled.
 */
package com.ixvovan.e_running.entity;

import java.util.ArrayList;

public class CouponList {
    private ArrayList<Coupon> couponList;

    public ArrayList<Coupon> getCouponList() {
        return couponList;
    }
}
