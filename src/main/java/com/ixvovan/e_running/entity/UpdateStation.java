/*
 * Holds a tcode. The field is package-private, so code in the same package can access it directly.
 */
package com.ixvovan.e_running.entity;

/**
 * 更新站牌信息接口bean
 */

public class UpdateStation {
    int tcode;

    public int getTcode() {
        return tcode;
    }

    public void setTcode(int tcode) {
        this.tcode = tcode;
    }
}
