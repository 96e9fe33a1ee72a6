package com.ixvovan.e_running.api;

import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Billing;
import com.ixvovan.e_running.entity.Coupon;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WalletApiTest extends ApiTestBase {

    @Test
    public void seededAccountHasBalanceBillsAndCoupons() {
        logIn(SEED_PHONE, SEED_PASSWORD);
        assertEquals(25.5, await(AccountApi.getAccount()).getData().getAccount().getBalance(), 0.001);

        List<Billing> bills = await(BillApi.getBillList(UserSession.getToken(), 0)).getData().getBillingList();
        assertEquals(3, bills.size());
        assertEquals("K2路 庆春广场-浙大玉泉", bills.get(0).getRemark()); // newest first
        assertEquals(30.0, bills.get(2).getCost(), 0.001);
        assertTrue(await(BillApi.getBillList(UserSession.getToken(), 1)).getData().getBillingList().isEmpty());

        List<Coupon> coupons = await(CouponService.getCoupons(UserSession.getUserId())).getData().getCouponList();
        assertEquals(2, coupons.size());
        assertEquals(5.0, coupons.get(1).getCost(), 0.001);

        String order = await(AliPayApi.createOrder("20")).getData().getAliPayDetail();
        assertTrue(order, order.contains("total_amount=20.0"));
    }
}
