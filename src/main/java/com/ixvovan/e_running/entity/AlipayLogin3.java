package com.ixvovan.e_running.entity;

/**
 * 支付宝登录第三步（绑定手机）结果（同 WXLogin3）
 */
public class AlipayLogin3 extends WXLogin3 {
}
