/*
 * Shows three sign-in routes: phone (opens PhoneVerifyActivity), Weixin and Alipay. The Weixin
 * route has two steps: the button sends an auth request through AuthHelper, the resulting code
 * later arrives as the "weixin_code" extra in onNewIntent, and onResume exchanges it with
 * WeixinLoginApi. The Alipay route chains three steps: fetch a sign from AlipayLoginApi, run the
 * SDK AuthTask on an io thread, then trade the returned auth code for a login. Both login
 * responses branch on tcode: 200 stores the session and goes home, and 202 opens the phone-linking
 * screen. Each request's Subscription is kept so onDestroy can cancel it, and EventBus events from
 * the phone screens close this activity.
 */
package com.ixvovan.e_running.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import com.alipay.sdk.app.AuthTask;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.WeixinLoginApi;
import com.ixvovan.e_running.api.AlipayLoginApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.AppUtils;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.AlipayLogin1;
import com.ixvovan.e_running.entity.AlipayLogin2;
import com.ixvovan.e_running.entity.AuthResult;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;
import com.ixvovan.e_running.entity.WXLogin2;
import com.ixvovan.e_running.event.LoginEvent;
import com.ixvovan.e_running.event.LoginPhoneEvent;
import com.ixvovan.e_running.util.AuthHelper;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.home.HomeNavigator;

import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PrepareLoginActivity extends BaseActivity {

    /**
     * Written by onNewIntent and read by onResume. It is cleared on every Weixin login outcome, so
     * a later resume does not send the same code again.
     */
    private String weixinCode;

    /**
     * There is one subscription per network or auth step, kept only so onDestroy can unsubscribe
     * whatever is still pending.
     */
    private Subscription weixinLoginSubscription;
    private Subscription alipayLoginSubscription;
    private Subscription alipayAuthSubscription;
    private Subscription alipayBindSubscription;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_login);

        FrameLayout flPhone = (FrameLayout) findViewById(R.id.fl_phone_login);
        FrameLayout flWeiXin = (FrameLayout) findViewById(R.id.fl_weixin_login);
        FrameLayout flAlipay = (FrameLayout) findViewById(R.id.fl_alipay_login);
        flPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PrepareLoginActivity.this.openActivity(PhoneVerifyActivity.class);
            }
        });
        flWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AuthHelper.sendWeixinAuth(PrepareLoginActivity.this.getApplicationContext());
            }
        });
        flAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                loginWithAlipay();
            }
        });

        // This pairs with the unregister in onDestroy. It lets the LoginPhoneEvent and LoginEvent
        // handlers below close this chooser once another screen finishes the login.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // This replaces any earlier code. A missing extra gives null, which onResume treats as
        // nothing to do. Android calls onNewIntent before onResume when the activity comes back to
        // the front, so onResume sees the new value.
        this.weixinCode = intent.getStringExtra("weixin_code");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the code has to be cleared after use; otherwise returning
        // to this screen would log in again with the same code.
        if (!TextUtils.isEmpty(this.weixinCode)) {
            this.showLoading(R.string.waiting);
            this.loginWithWeixinCode(this.weixinCode);
        }
    }

    private void loginWithWeixinCode(final String code) {
        // Sends the device id together with the one-time Weixin code. The raw Subscriber receives
        // Object, so onNext casts the item to Base before handling it.
        this.weixinLoginSubscription = WeixinLoginApi.login(AppUtils.getDeviceId(this), code)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(final Object o) {
                        this.handleWeixinLogin((Base) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // The code is cleared on a network failure too, so retrying needs a fresh
                        // Weixin authorization rather than reusing this code on the next resume.
                        weixinCode = null;
                        PrepareLoginActivity.this.hideLoading();
                        PrepareLoginActivity.this.showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    public void handleWeixinLogin(final Base<WXLogin2> base) {
                        weixinCode = null;
                        PrepareLoginActivity.this.hideLoading();
                        // ResponseChecker decides whether the envelope succeeded. Only then is the
                        // tcode inside the data examined; otherwise the server's message is shown.
                        if (!ResponseChecker.isSuccess(base)) {
                            PrepareLoginActivity.this.showToast(base.getMessage());
                        } else {
                            final WXLogin2 wxLogin2 = base.getData();
                            // Any tcode not listed falls through silently, and since loading is
                            // already hidden the user simply stays on this screen.
                            switch (wxLogin2.getTcode()) {
                                case 200:
                                    // The login time comes from the device clock here, whereas
                                    // phone registration stores the server's timestamp.
                                    UserSession.saveLoginTime(System.currentTimeMillis());
                                    final Login loginResult = wxLogin2.getLoginResult();
                                    UserSession.saveAuthorizationId(loginResult.getAuthorizationId());
                                    UserSession.saveUser(loginResult.getUser());
                                    PrepareLoginActivity.this.goHome();
                                    break;
                                // Login type 1 marks Weixin for RelationPhoneNavigator; the Alipay
                                // branch passes 2 with its own token and openid.
                                case 202:
                                    // account has no phone number yet
                                    PrepareLoginActivity.this.startRelationPhone(wxLogin2.getAsstoken(), wxLogin2.getOpenid(), 1);
                                    break;
                                case 400:
                                    PrepareLoginActivity.this.showToast(R.string.validation_failed);
                                    break;
                                case 500:
                                    PrepareLoginActivity.this.showToast(R.string.server_exception);
                                    break;
                                case 600:
                                    PrepareLoginActivity.this.showToast(R.string.login_exception);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Hands the third-party token, openid and login type to RelationPhoneNavigator. This activity
     * stays open and is closed later by the EventBus handlers.
     */
    private void startRelationPhone(final String token, final String openId, final int loginType) {
        new RelationPhoneNavigator(this, loginType)
                .setAuth(token, openId)
                .start();
    }

    /**
     * Finishing after starting home means the back button does not return to the login chooser.
     */
    private void goHome() {
        new HomeNavigator(this)
                .start();
        this.finish();
    }

    /**
     * First Alipay step. The loading dialog stays up until the sign response arrives.
     */
    private void loginWithAlipay() {
        this.showLoading(R.string.waiting);
        this.alipayLoginSubscription = AlipayLoginApi.getSign()
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(final Object o) {
                        this.handleAlipayLogin1((Base) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        PrepareLoginActivity.this.hideLoading();
                        PrepareLoginActivity.this.showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    public void handleAlipayLogin1(final Base<AlipayLogin1> base) {
                        // Loading is hidden before authAlipay runs, so the SDK's screen is not
                        // covered by it. Later auth failures therefore only show toasts.
                        PrepareLoginActivity.this.hideLoading();
                        if (!ResponseChecker.isSuccess(base)) {
                            PrepareLoginActivity.this.showToast(base.getMessage());
                        } else {
                            final AlipayLogin1 alipayLogin1 = base.getData();
                            // Only tcode 200 moves on to authorization; 500 shows a toast, and any
                            // other value does nothing.
                            switch (alipayLogin1.getTcode()) {
                                case 200:
                                    authAlipay(alipayLogin1.getSign());
                                    break;
                                case 500:
                                    PrepareLoginActivity.this.showToast(R.string.server_exception);
                                    break;
                            }
                        }
                    }
                });
    }

    private void authAlipay(final String sign) {
        // The AuthTask is built here with this activity. The Object[] just carries the task and
        // the sign into map(), where authV2 runs on the io scheduler; its result map is then
        // observed on the main thread so the toasts and the next request start from the UI thread.
        this.alipayAuthSubscription = Observable.just(new Object[]{new AuthTask(this), sign})
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<Object[], Map<String, String>>() {
                    @Override
                    public Map<String, String> call(final Object[] params) {
                        // Returns the SDK's raw result map, which AuthResult parses below.
                        return ((AuthTask) params[0]).authV2((String) params[1], true);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(final Object o) {
                        this.handleAuthResult((Map<String, String>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        showToast(R.string.alipay_syatem_exception);
                    }

                    public void handleAuthResult(final Map<String, String> result) {
                        final AuthResult authResult = new AuthResult(result, true);
                        final String resultStatus = authResult.getResultStatus();
                        final String resultCode = authResult.getResultCode();
                        // authorization succeeded only when both status and code report success
                        if ("9000".equals(resultStatus) && "200".equals(resultCode)) {
                            loginWithAlipayAuthCode(authResult.getAuthCode());
                        } else {
                            // Both switches run, so one result can produce two toasts. For
                            // example, status "6001" with code "1005" shows the cancel message and
                            // then the frozen-account message. Values not listed show nothing.
                            switch (resultStatus) {
                                case "6001":
                                    showToast(R.string.you_canceled_the_login_auth);
                                    break;
                                case "6002":
                                    showToast(R.string.network_error);
                                    break;
                                case "4000":
                                    showToast(R.string.alipay_syatem_exception);
                                    break;
                            }

                            switch (resultCode) {
                                case "202":
                                    showToast(R.string.alipay_syatem_exception);
                                    break;
                                case "1005":
                                    showToast(R.string.alipay_account_has_been_frozen);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Final Alipay step: exchanges the auth code, together with the device id, for a login. The
     * response follows the same tcode rules as the Weixin response.
     */
    private void loginWithAlipayAuthCode(final String code) {
        this.showLoading(R.string.waiting);
        this.alipayBindSubscription = AlipayLoginApi.login(AppUtils.getDeviceId(PrepareLoginActivity.this), code)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(final Object o) {
                        this.handleAlipayLogin2((Base) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(final Throwable e) {
                        PrepareLoginActivity.this.hideLoading();
                        PrepareLoginActivity.this.showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    public void handleAlipayLogin2(final Base<AlipayLogin2> base) {
                        PrepareLoginActivity.this.hideLoading();
                        if (!ResponseChecker.isSuccess(base)) {
                            PrepareLoginActivity.this.showToast(base.getMessage());
                        } else {
                            final AlipayLogin2 alipayLogin2 = base.getData();
                            // Mirrors the Weixin switch, except that 202 passes login type 2 so
                            // the phone-linking flow knows the token and openid came from Alipay.
                            switch (alipayLogin2.getTcode()) {
                                case 200:
                                    UserSession.saveLoginTime(System.currentTimeMillis());
                                    final Login loginResult = alipayLogin2.getLoginResult();
                                    UserSession.saveAuthorizationId(loginResult.getAuthorizationId());
                                    UserSession.saveUser(loginResult.getUser());
                                    PrepareLoginActivity.this.goHome();
                                    break;
                                case 202:
                                    // account has no phone number yet
                                    PrepareLoginActivity.this.startRelationPhone(alipayLogin2.getAsstoken(), alipayLogin2.getOpenid(), 2);
                                    break;
                                case 400:
                                    PrepareLoginActivity.this.showToast(R.string.validation_failed);
                                    break;
                                case 500:
                                    PrepareLoginActivity.this.showToast(R.string.server_exception);
                                    break;
                                case 600:
                                    PrepareLoginActivity.this.showToast(R.string.login_exception);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * LoginPhoneEvent is posted by RegisterVerifyCodeActivity after a phone registration succeeds.
     * MAIN delivers it on the UI thread, where finish() must be called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEvent(final LoginPhoneEvent event) {
        this.finish();
    }

    /**
     * Closes this chooser whenever a LoginEvent is posted, so a login completed on another screen
     * does not leave it on the back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(final LoginEvent event) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Each subscription is null-checked because a route may never have been started before the
        // screen is destroyed.
        if (this.weixinLoginSubscription != null && !this.weixinLoginSubscription.isUnsubscribed()) {
            this.weixinLoginSubscription.unsubscribe();
        }
        if (this.alipayLoginSubscription != null && !this.alipayLoginSubscription.isUnsubscribed()) {
            this.alipayLoginSubscription.unsubscribe();
        }
        if (this.alipayAuthSubscription != null && !this.alipayAuthSubscription.isUnsubscribed()) {
            this.alipayAuthSubscription.unsubscribe();
        }
        if (this.alipayBindSubscription != null && !this.alipayBindSubscription.isUnsubscribed()) {
            this.alipayBindSubscription.unsubscribe();
        }
        // Unregistering before super.onDestroy stops later events from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
