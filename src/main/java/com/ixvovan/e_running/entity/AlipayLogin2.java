package com.ixvovan.e_running.entity;

/**
 * 支付宝登录第二步结果（同 WXLogin2）
 */
public class AlipayLogin2 extends WXLogin2 {
}
