/*
 * Gson target that keeps only data.code from the ride-code reply and ignores the other fields.
 */
package com.ixvovan.e_running.bean;

/**
 * 乘车码应答（api/credential）
 */
public class PayCode {
    public data data;

    public static class data {
        public String code;
    }
}
