/*
 * Fetches the account balance and user info as one Base<AccountFull> with a GET on
 * api/account?detail, with the session token attached.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.AccountFull;
import com.ixvovan.e_running.entity.Base;

import rx.Observable;

/**
 * 账户余额和用户信息
 */
public class AccountApi {

    public static Observable<Base<AccountFull>> getAccount() {
        return ServerCall.get("api/account?detail", ServerCall.base(AccountFull.class));
    }
}
