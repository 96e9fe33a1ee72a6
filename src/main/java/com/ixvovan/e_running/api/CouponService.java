/*
 * Lists a user's coupons: the user id goes in the query string of a GET, and the session token is
 * attached as well.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.CouponList;

import rx.Observable;

/**
 * 用户的优惠券
 */
public class CouponService {

    public static Observable<Base<CouponList>> getCoupons(int userId) {
        return ServerCall.get("api/coupon?userId=" + userId, ServerCall.base(CouponList.class));
    }
}
