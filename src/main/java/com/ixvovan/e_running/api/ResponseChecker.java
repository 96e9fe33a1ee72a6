/*
 * Two checks on a parsed reply, both false for null. isOk needs code 200, while isSuccess also
 * needs the success flag, so a reply with code 200 and success false passes only isOk.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;

/**
 * 判断服务器回复
 */
public class ResponseChecker {

    /** code 200 且 success */
    public static boolean isSuccess(Base base) {
        return base != null && base.getCode() == 200 && base.isSuccess();
    }

    /** code 200（data 可以为空） */
    public static boolean isOk(Base base) {
        return base != null && base.getCode() == 200;
    }
}
