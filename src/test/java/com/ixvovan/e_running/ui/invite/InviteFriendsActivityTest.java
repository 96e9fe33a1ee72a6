/*
 * Signs up a user, opens the invite screen and decodes its QR image to check that it holds the
 * invite link ending in that user's id. It then taps both share buttons and feeds each started
 * intent back through AuthHelper, expecting the success callback. A second sign-up and a freshly
 * built screen check that the code follows the current user, not the first one.
 */
package com.ixvovan.e_running.ui.invite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ApiTestBase;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.util.AuthHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InviteFriendsActivityTest extends ApiTestBase {
    /**
     * Prefix of the expected QR text; the user's id is appended to it.
     */
    private static final String LINK = "http://www.app-host.example:8000/ebusApp/page/reg.htm?uid=";

    @Test
    public void theQrCodeIsTheSignedInUsersLinkAndSharesReachWeixin() throws Exception {
        runCallsInPlace();
        User first = signUp();
        InviteFriendsActivity activity = Robolectric.setupActivity(InviteFriendsActivity.class);
        assertEquals(LINK + first.getId(), qrText(activity));

        for (int id : new int[]{R.id.iv_share_weixin_friends, R.id.iv_share_weixin_moments}) {
            activity.findViewById(id).performClick();
            // Each tap should start the app's WeChat entry activity. Taking the next started
            // intent also removes it from the shadow's queue, so the second turn of the loop sees
            // its own intent.
            Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("com.ixvovan.e_running.wxapi.WXEntryActivity", answer.getComponent().getClassName());
            Answer got = new Answer();
            AuthHelper.handleIntent(activity, answer, got);
            assertEquals("sent", got.what);
        }

        User second = signUp();
        activity = Robolectric.setupActivity(InviteFriendsActivity.class);
        assertEquals(LINK + second.getId(), qrText(activity));
    }

    /**
     * Reads the bitmap back from the ImageView and copies its ARGB pixels row by row, with the
     * stride equal to the width. ZXing then binarizes and decodes the pixels, and decode throws if
     * it finds no QR code, which fails the test.
     */
    private static String qrText(InviteFriendsActivity activity) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int width = qr.getWidth(), height = qr.getHeight();
        int[] pixels = new int[width * height];
        qr.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /**
     * Maps each callback to a word, so the test can compare which one fired; only onAuthSuccess
     * yields "sent".
     */
    private static class Answer implements AuthHelper.AuthCallback {
        String what;

        public void onAuthSuccess() { what = "sent"; }
        public void onLoginCancel() { what = "cancelled"; }
        public void onError() { what = "error"; }
        public void onAuthResult(BaseResp resp) { what = "result"; }
        public void onAuthCancel() { what = "denied"; }
        public void onPayFailure() { what = "pay failed"; }
        public void onPayCancel() { what = "pay cancelled"; }
    }
}
