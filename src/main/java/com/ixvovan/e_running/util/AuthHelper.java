package com.ixvovan.e_running.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvovan.e_running.entity.Share;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * WeChat sign-in, pay and share (WeChat OpenSDK). WeChat answers through wxapi.WXEntryActivity
 * (sign-in, share) and wxapi.WXPayEntryActivity (pay), which hand the intent to handleIntent().
 */
public class AuthHelper {

    public static final String WEIXIN_APP_ID = "wx0000000000000000";
    private static final int THUMB_SIZE = 150;

    /**
     * What WeChat answered. A successful sign-in or payment arrives in onAuthResult with WeChat's
     * response (SendAuth.Resp carries the code, PayResp the extData the caller set).
     */
    public interface AuthCallback {
        /**
         * Any other request (a share) succeeded.
         */
        void onAuthSuccess();

        /**
         * The user cancelled the sign-in (or the share).
         */
        void onLoginCancel();

        /**
         * WeChat reported an error not named below.
         */
        void onError();

        /**
         * Sign-in (SendAuth.Resp) or payment (PayResp) succeeded.
         */
        void onAuthResult(BaseResp resp);

        /**
         * The user refused the sign-in.
         */
        void onAuthCancel();

        void onPayFailure();

        void onPayCancel();
    }

    private static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, false);
        api.registerApp(WEIXIN_APP_ID);
        return api;
    }

    public static boolean isWeixinInstalled(Context context) {
        return createApi(context).isWXAppInstalled();
    }

    /**
     * Asks WeChat for a sign-in code; it comes back to WXEntryActivity.
     */
    public static void sendWeixinAuth(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = context.getPackageName();
        createApi(context).sendReq(req);
    }

    /**
     * @param callerClassName the screen the pay result is for: WXPayEntryActivity finds it in
     *                        PayResp.extData
     */
    public static void sendWeixinPayRequest(Context context, String partnerId, String prepayId, String packageValue,
                                            String nonceStr, String timeStamp, String sign, String callerClassName) {
        PayReq req = new PayReq();
        req.appId = WEIXIN_APP_ID;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        req.extData = callerClassName;
        createApi(context).sendReq(req);
    }

    /**
     * Shares a web page to WeChat Moments or to a chat; the icon becomes the thumbnail.
     */
    public static void share(Context context, Share share, boolean toMoments) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.getUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = share.getTitle();
        message.description = share.getDescription();
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), share.getIcon());
        if (icon != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(share.getCompressFormat(), 100, out);
            message.thumbData = out.toByteArray();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = toMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        createApi(context).sendReq(req);
    }

    /**
     * Reads WeChat's response from the intent, if it holds one, and tells the callback.
     */
    public static void handleIntent(Activity activity, Intent intent, final AuthCallback callback) {
        createApi(activity).handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                boolean pay = resp instanceof PayResp;
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (pay || resp instanceof SendAuth.Resp) {
                            callback.onAuthResult(resp);
                        } else {
                            callback.onAuthSuccess();
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (pay) {
                            callback.onPayCancel();
                        } else {
                            callback.onLoginCancel();
                        }
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        callback.onAuthCancel();
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        if (pay) {
                            callback.onPayFailure();
                        } else {
                            callback.onError();
                        }
                        break;
                    default:
                        callback.onError();
                        break;
                }
            }
        });
    }
}
