/*
 * Maps the SMS service's numeric error codes to localized texts.
 */
package com.ixvovan.e_running.util;

import android.content.Context;

import com.ixvovan.e_running.R;

/**
 * Texts for the error codes of the SMS code service (cn.jpush.sms.SMSSDK).
 */
public class ErrorMessages {

    public static String getMessage(Context context, int smsErrCode) {
        // Only 4001, 4002 and 4003 have their own texts; any other code, success included, gets
        // the unknown-error text.
        switch (smsErrCode) {
            case 4001:
                return context.getString(R.string.sms_error_invalid_phone);
            case 4002:
                return context.getString(R.string.sms_error_code_not_sent);
            case 4003:
                return context.getString(R.string.sms_error_wrong_code);
            default:
                return context.getString(R.string.sms_error_unknown);
        }
    }
}
