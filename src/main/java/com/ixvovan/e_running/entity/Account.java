/*
 * The account balances decoded from a server reply. Only balance has a getter.
 */
package com.ixvovan.e_running.entity;

/**
 * 账户余额
 */
public class Account {
    private int id;
    private double balance;
    private double freezeBalance;

    public double getBalance() {
        return balance;
    }
}
