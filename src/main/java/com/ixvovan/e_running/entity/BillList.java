/*
 * Holds one page of Billing entries decoded from a server reply.
 */
package com.ixvovan.e_running.entity;

import java.util.ArrayList;

/**
 * 一页账单，新的在前
 */
public class BillList {
    private ArrayList<Billing> billingList;

    public ArrayList<Billing> getBillingList() {
        return billingList;
    }
}
