/*
 * Hashes text as UTF-8 with MD5 and returns 32 lowercase hex digits.
 */
package com.ixvovan.e_running.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 密码加密：服务器收 MD5（32 位小写十六进制）
 */
public class EncodedUtils {

    public static String MD5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 keeps the number positive; %032x pads with leading zeros, so a digest starting
        // with a zero byte still gives 32 characters.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
