/*
 * Shows an invite screen with a QR code of a registration link that carries the signed-in user's
 * id, two share buttons, and a menu entry that opens the app's store page. onCreate wires the
 * views and listeners, and initData starts loadQrCode. loadQrCode renders the bitmap on an io
 * thread and hands it to qrCodeView on the main thread. registerUrl is the one value read by both
 * the QR code and the share actions. onDestroy cancels a render still in flight before releasing
 * the image, so no late result reaches a torn-down view.
 */
package com.ixvovan.e_running.ui.invite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import rx.Subscriber;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Share;
import com.ixvovan.e_running.util.AuthHelper;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.util.QrCodes;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.TitleBar;

public class InviteFriendsActivity extends BaseActivity {

    /**
     * Made with each screen, so it carries the user signed in now.
     */
    private String registerUrl =
            "http://www.app-host.example:8000/ebusApp/page/reg.htm?uid=" + UserSession.getUserId();

    /**
     * Kept so onDestroy can cancel a QR render that has not finished yet.
     */
    private Subscription subscription;

    private ImageView qrCodeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        // Held in a field because the subscriber and onDestroy use it after onCreate returns.
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        View weChatMoments = findViewById(R.id.iv_share_weixin_moments);
        View weChatFriends = findViewById(R.id.iv_share_weixin_friends);

        titleBar.setTitle(R.string.share);
        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        // The menu item labelled with R.string.score opens the store listing through openMarket.
        titleBar.setMenu(R.string.score);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }

            @Override
            public void onMenuClick() {
                openMarket();
            }
        });

        weChatMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons differ only in this flag, which shareToWeChat passes unchanged
                // to AuthHelper.share.
                shareToWeChat(true);
            }
        });

        weChatFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(false);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        loadQrCode();
    }

    // Builds the QR code for the register link off the main thread and shows it when done.
    private void loadQrCode() {
        // subscribeOn(io) runs just and the map step (the QR encoding) off the main thread, and
        // observeOn(mainThread) brings onNext back to the UI thread, where setImageBitmap is
        // allowed.
        subscription = Observable.just(registerUrl)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        // The side length is 144 dp converted to pixels by DisplayUtil.dp2px.
                        return QrCodes.createQrCode(
                                registerUrl, DisplayUtil.dp2px(144.0F));
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only printed, and the view keeps whatever image
                        // it already had.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object bitmap) {
                        showQrCode((Bitmap) bitmap);
                    }

                    public void showQrCode(Bitmap bitmap) {
                        qrCodeView.setImageBitmap(bitmap);
                    }
                });
    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Without this check, a device with no app for market links would throw
        // ActivityNotFoundException; here the tap simply does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void shareToWeChat(boolean shareToMoments) {
        // The shared web link is the same registerUrl the QR code encodes, with the launcher icon
        // as thumbnail in PNG.
        Share share = new Share(
                Share.TYPE_WEB,
                getString(R.string.share_title),
                getString(R.string.share_description),
                registerUrl,
                R.mipmap.ic_launcher,
                Bitmap.CompressFormat.PNG);
        AuthHelper.share(this, share, shareToMoments);
    }

    @Override
    protected void onDestroy() {
        // subscription is null if initData never ran; a finished subscription is already
        // unsubscribed and is skipped.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        // Released only after unsubscribing, so no bitmap can be set on the view afterwards.
        DisplayUtil.releaseImage(qrCodeView);
        super.onDestroy();
    }
}
