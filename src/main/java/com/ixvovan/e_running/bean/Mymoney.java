/*
 * Holds an account balance reply: code, success flag, message, timestamp, and a nested data record
 * with id, balance and freezeBalance.
 */
package com.ixvovan.e_running.bean;

public class Mymoney{
    public data data;
    public int code;

    public static class data{
        public int id;

        public float balance;
        public float freezeBalance;

    }

    public boolean success;
    public String message;
    public String timestamp;
}
