/*
 * Requests one page of bills with a GET, passing the token explicitly instead of reading the
 * session; a null token sends no authorization header, and category is left empty.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.BillList;

import rx.Observable;

/**
 * 账单，按页（从 0 开始，新的在前）
 */
public class BillApi {

    public static Observable<Base<BillList>> getBillList(String token, int page) {
        return ServerCall.call("api/billing/?category=&page=" + page, null, ServerCall.base(BillList.class), token);
    }
}
