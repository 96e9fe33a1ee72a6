/*
 * Holds one stcode value, which starts at 0 until setStcode runs.
 */
package com.ixvovan.e_running.entity;

/**
 * 领取红包信息
 */
public class RedReceive {
    private int stcode;

    public int getStcode() {
        return stcode;
    }

    public void setStcode(int stcode) {
        this.stcode = stcode;
    }
}
