/*
 * Gson fills these public fields by name from the billing reply; each billingList entry holds a
 * remark, a cost as a double, and createTime kept as text.
 */
package com.ixvovan.e_running.bean;

import java.util.List;

/**
 * 账单应答（api/billing）
 */
public class MoneyDetail {
    public int code;
    public data data;

    public static class data {
        public List<billingList> billingList;

        public static class billingList {
            public String remark;
            public double cost;
            public String createTime;
        }
    }
}
