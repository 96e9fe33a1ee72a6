/*
 * Carries the WeChat Pay order details returned for a top-up: partner id, prepay id, package,
 * nonce, timestamp and signature, all as strings.
 */
package com.ixvovan.e_running.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 微信充值订单
 */
public class WXPay {
    private WeixinPayDetail weixinPayDetail;

    public WeixinPayDetail getWeixinPayDetail() {
        return weixinPayDetail;
    }

    public static class WeixinPayDetail {
        private String partnerid;
        private String prepayid;
        /**
         * The JSON key is "package", a Java keyword, so Gson maps it onto the field packageX
         * instead.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
