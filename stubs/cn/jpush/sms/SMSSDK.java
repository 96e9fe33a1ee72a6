/*
 * Stand-in for JPush SMS's cn.jpush.sms.SMSSDK (the SMS code service; its SDK is not served
 * here). A code request makes a 6-digit code for the phone and "sends" it by logging it with tag
 * SMSSDK; a check compares with the last code sent to that phone. The *Asyn calls answer on the
 * main thread, as JSMS's do. Error codes: 4001 no phone number, 4002 no code sent to the phone,
 * 4003 wrong code.
 */
package cn.jpush.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

public class SMSSDK {

    private static final String TAG = "SMSSDK";
    private static final SMSSDK INSTANCE = new SMSSDK();

    private final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SMSSDK getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context) {
        // nothing to set up: the codes are kept in memory
    }

    /**
     * @param tempId the SMS template, only logged
     */
    public void getSmsCodeAsyn(final String phone, String tempId, final SmscodeListener listener) {
        if (TextUtils.isEmpty(phone)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.getCodeFail(4001, "no phone number");
                }
            });
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (sentCodes) {
            sentCodes.put(phone, code);
        }
        Log.i(TAG, "code " + code + " sent to " + phone + " (template " + tempId + ")");
        final String uuid = UUID.randomUUID().toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getCodeSuccess(uuid);
            }
        });
    }

    public void checkSmsCodeAsyn(String phone, final String code, final SmscheckListener listener) {
        final String sent;
        synchronized (sentCodes) {
            sent = sentCodes.get(phone);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sent == null) {
                    listener.checkCodeFail(4002, "no code sent to this phone");
                } else if (!sent.equals(code)) {
                    listener.checkCodeFail(4003, "wrong code");
                } else {
                    listener.checkCodeSuccess(code);
                }
            }
        });
    }
}
