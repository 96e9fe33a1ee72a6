/*
 * Replaces WeChat's OpenSDK (com.tencent.mm.opensdk) and the WeChat app behind it, which can't be had here.
 * The IWXAPI made here answers as WeChat does for a user at hand: WeChat is installed; a sign-in request is
 * approved with a code, the same for one install, that the server stand-in trades for a WeChat user; a pay
 * request is answered unpaid (the user cancelled); a share is answered as sent. As WeChat's do, the answer
 * starts the app's <package>.wxapi.WXEntryActivity (sign-in, share) or .wxapi.WXPayEntryActivity (pay) with
 * the answer in the intent, and handleIntent reads it back.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChat(context.getApplicationContext());
    }

    private static final class WeChat implements IWXAPI {
        // the answer's extras; the command types are WeChat's
        private static final String TYPE = "_wxapi_command_type";
        private static final String ERR_CODE = "_wxapi_baseresp_errcode";
        private static final String AUTH_CODE = "_wxapi_sendauth_resp_token";
        private static final String EXT_DATA = "_wxapi_payresp_extdata";
        private static final int SEND_AUTH = 1;
        private static final int SEND_MESSAGE = 2;
        private static final int PAY = 5;

        private final Context context;

        WeChat(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer;
            if (req instanceof SendAuth.Req) {
                answer = answer("WXEntryActivity", SEND_AUTH, BaseResp.ErrCode.ERR_OK)
                        .putExtra(AUTH_CODE, authCode());
            } else if (req instanceof SendMessageToWX.Req) {
                answer = answer("WXEntryActivity", SEND_MESSAGE, BaseResp.ErrCode.ERR_OK);
            } else if (req instanceof PayReq) {
                answer = answer("WXPayEntryActivity", PAY, BaseResp.ErrCode.ERR_USER_CANCEL)
                        .putExtra(EXT_DATA, ((PayReq) req).extData);
            } else {
                return false;
            }
            context.startActivity(answer);
            return true;
        }

        private Intent answer(String entryActivity, int type, int errCode) {
            String pkg = context.getPackageName();
            return new Intent()
                    .setClassName(pkg, pkg + ".wxapi." + entryActivity)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(TYPE, type)
                    .putExtra(ERR_CODE, errCode);
        }

        /** one WeChat user per install: the code is made once and kept */
        private String authCode() {
            SharedPreferences prefs = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
            String code = prefs.getString("code", null);
            if (code == null) {
                code = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("code", code).apply();
            }
            return code;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            switch (intent.getIntExtra(TYPE, 0)) {
                case SEND_AUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(AUTH_CODE);
                    resp = auth;
                    break;
                case SEND_MESSAGE:
                    resp = new SendMessageToWX.Resp();
                    break;
                case PAY:
                    PayResp pay = new PayResp();
                    pay.extData = intent.getStringExtra(EXT_DATA);
                    resp = pay;
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
