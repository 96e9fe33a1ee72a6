/*
 * Pairs an Account and a User that are decoded together from one server reply.
 */
package com.ixvovan.e_running.entity;

/**
 * 账户和用户信息
 */
public class AccountFull {
    private Account account;
    private User user;

    public Account getAccount() {
        return account;
    }

    public User getUser() {
        return user;
    }
}
