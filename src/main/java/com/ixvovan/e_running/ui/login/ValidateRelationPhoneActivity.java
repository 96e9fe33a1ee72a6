/*
 * Verifies a phone number by SMS code and then binds the passed-in third-party token and openId to
 * that phone, logging the user in. onCreate reads the intent extras and wires the views, and
 * onReady requests the first code. A successful send starts a 60-second countdown driven by
 * countdownHandler ticks, which re-enables the retry text at zero. Typing six characters triggers
 * checkSmsCode, whose success picks a bind call by loginType; the matching result handler then
 * saves the session, posts a LoginPhoneEvent and opens home. onDestroy cancels the pending bind
 * request and any queued ticks.
 */
package com.ixvovan.e_running.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.WeixinLoginApi;
import com.ixvovan.e_running.api.AlipayLoginApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.AppUtils;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.AlipayLogin3;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;
import com.ixvovan.e_running.entity.WXLogin3;
import com.ixvovan.e_running.event.LoginPhoneEvent;
import com.ixvovan.e_running.util.AgreementTextUtils;
import com.ixvovan.e_running.util.ErrorMessages;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.home.HomeNavigator;
import com.ixvovan.e_running.ui.web.WebNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

import java.security.SecureRandom;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证关联手机页面
 */

public class ValidateRelationPhoneActivity extends BaseActivity {

    /**
     * Read from "login_type": 1 selects the WeixinLoginApi path and 2 the AlipayLoginApi path,
     * while -1 means the extra was absent.
     */
    private int loginType;
    private String phone;
    /**
     * Both are forwarded unchanged to the login API together with the phone.
     */
    private String token, openId;
    /**
     * Holds the latest bind request so onDestroy can cancel it.
     */
    private Subscription subscription;

    private TextView retrySendCodeView;
    /**
     * Seconds left before a resend is allowed; startCountdown sets it to 60 and each tick lowers
     * it by one.
     */
    private int countdownSeconds;
    /**
     * Built on the looper of the thread constructing the activity, the main thread, so the
     * callback can update views directly; message what 1 is a one-second tick that reschedules
     * itself.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        String retryHintText;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // From 60 the first tick shows 59 and the 60th reaches 0, which swaps in the
                    // retry prompt and stops rescheduling, about 60 seconds after startCountdown.
                    countdownSeconds--;
                    if (countdownSeconds == 0) {
                        retrySendCodeView.setText(String.format("%s %s", phone, getString(R.string.click_retry_send_code_format)));
                        retrySendCodeView.setEnabled(true);
                    } else {
                        if (retryHintText == null) {
                            retryHintText = getString(R.string.re_get_authentication_code);
                        }
                        showCountdown(countdownSeconds);
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    // Returning true marks the tick as handled; any other what value returns
                    // false.
                    return true;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A default of -1 separates a missing extra from a real type.
        loginType = intent.getIntExtra("login_type", -1);
        if (loginType == -1) {
            finish();
            return;
        }
        phone = intent.getStringExtra("phone");
        token = intent.getStringExtra("token");
        openId = intent.getStringExtra("opne_id");
        // The bind request needs all three values, so missing any of them closes the screen before
        // the layout is set.
        if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_validate_relation_phone);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        retrySendCodeView = (TextView) findViewById(R.id.tv_retry_send_code);
        EditText codeView = (EditText) findViewById(R.id.cev_code);
        TextView userAgreementView = (TextView) findViewById(R.id.tv_user_agreement);

        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        // Resending stays disabled until a send fails or the countdown ends, so a second code
        // cannot be requested while one is pending.
        retrySendCodeView.setEnabled(false);
        retrySendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });

        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The code is submitted as soon as exactly six characters are present, so deleting
                // and retyping a sixth character submits again.
                if (editable.length() == 6) {
                    checkSmsCode(editable.toString());
                }
            }
        });

        userAgreementView.setText(AgreementTextUtils.build(getString(R.string.user_agreement_label)));
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAgreement();
            }
        });
        // The SDK is initialised here, before onReady issues the first code request.
        SMSSDK.getInstance().initSdk(getApplicationContext());
    }

    @Override
    protected void onReady() {
        requestSmsCode();
    }

    private void checkSmsCode(String code) {
        // The loading indicator stays up on success through the bind request and is hidden by its
        // result handler or error callback.
        showLoading(R.string.being_registered);
        SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String s) {
                // Only types 1 and 2 start a bind request.
                switch (loginType)
                {
                    case 1:
                        bindWeChatAccount();
                        break;
                    case 2:
                        bindAlipayAccount();
                        break;
                }
            }

            @Override
            public void checkCodeFail(int i, String s) {
                showToast(ErrorMessages.getMessage(ValidateRelationPhoneActivity.this, i));
                hideLoading();
            }
        });
    }

    private void bindWeChatAccount() {
        String imei = AppUtils.getDeviceId(this);

        // random six-digit number
        int random = new SecureRandom().nextInt(900000) + 100000;

        // nextInt(900000) returns 0 to 899999, so adding 100000 gives 100000 to 999999, always six
        // digits when turned into a string.
        subscription = WeixinLoginApi
                .login(phone, String.valueOf(random), imei, token, openId)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        // onCompleted does nothing, so loading is hidden either here via the
                        // result handler or in onError.
                        handleWeChatLoginResult((Base<WXLogin3>) o);
                    }
                });

    }

    private void bindAlipayAccount()
    {
        String imei = AppUtils.getDeviceId(this);

        // random six-digit number
        int random = new SecureRandom().nextInt(900000) + 100000;

        // Same request shape as bindWeChatAccount, sent through AlipayLoginApi.
        subscription = AlipayLoginApi
                .login(phone, String.valueOf(random), imei, token, openId)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleAlipayLoginResult((Base<AlipayLogin3>) o);
                    }
                });
    }

    private void handleAlipayLoginResult(Base<AlipayLogin3>  base) {
        hideLoading();

        // A failed envelope shows the server message and stops before the data is read.
        if (!ResponseChecker.isSuccess(base)) {
            showToast(base.getMessage());
            return;
        }

        AlipayLogin3 result = base.getData();

        // Code 200 completes login and 500 shows a server error; any other code ends with only the
        // loading indicator hidden.
        switch (result.getTcode()) {
            case 200:
                // The session is saved before the event is posted and home is opened, so listeners
                // and the home screen see the new login.
                UserSession.saveLoginTime(System.currentTimeMillis());
                Login login = result.getLoginResult();
                UserSession.saveAuthorizationId(login.getAuthorizationId());
                UserSession.saveUser(login.getUser());
                EventBus.getDefault().post(new LoginPhoneEvent(phone));

                enterHome();
                break;

            case 500:
                showToast(R.string.server_exception);
                break;
        }
    }

    /**
     * Mirrors handleAlipayLoginResult for the WXLogin3 response.
     */
    private void handleWeChatLoginResult(Base<WXLogin3> base) {
        hideLoading();

        if (!ResponseChecker.isSuccess(base)) {
            showToast(base.getMessage());
            return;
        }

        WXLogin3 result = base.getData();

        switch (result.getTcode()) {
            case 200:
                UserSession.saveLoginTime(System.currentTimeMillis());
                Login login = result.getLoginResult();
                UserSession.saveAuthorizationId(login.getAuthorizationId());
                UserSession.saveUser(login.getUser());
                EventBus.getDefault().post(new LoginPhoneEvent(phone));

                enterHome();
                break;

            case 500:
                showToast(R.string.server_exception);
                break;
        }
    }

    private void enterHome() {
        // Finishing after starting home keeps this screen out of the back stack.
        new HomeNavigator(this).start();
        finish();
    }

    /*
    * 显示倒计时
    * */
    private void showCountdown(int countdown) {
        // The default locale formats the seconds number next to the phone.
        retrySendCodeView.setText(String.format(Locale.getDefault(), "%s %d秒后重发", phone, countdown));
    }

    /*
    * 打开用户协议页面
    * */
    private void openUserAgreement() {
        // Opens the user agreement in the in-app web screen.
        new WebNavigator(this)
                .setUrl("http://www.agreement.example/userAgreement.html")
                .start();
    }

    /*
    * 开始倒计时
    * */
    private void startCountdown() {
        // The first tick fires one second later, and countdownHandler takes over from there.
        retrySendCodeView.setEnabled(false);
        countdownSeconds = 60;
        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /*
    * 请求验证码
    * */
    private void requestSmsCode() {
        showLoading(null);
        SMSSDK.getInstance().getSmsCodeAsyn(phone, "21490", new SmscodeListener() {
            @Override
            public void getCodeSuccess(String s) {
                // The countdown starts only once the SDK reports that the code was sent.
                startCountdown();
                hideLoading();
            }

            @Override
            public void getCodeFail(int i, String s) {
                // After a failed send the retry prompt appears at once and is clickable, with no
                // countdown.
                retrySendCodeView.setText(String.format("%s %s", phone, getString(R.string.click_retry_send_code_format)));
                retrySendCodeView.setEnabled(true);
                // The SDK error code is turned into user-facing text by ErrorMessages.
                showToast(ErrorMessages.getMessage(ValidateRelationPhoneActivity.this, i));
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the bind callbacks from running against a destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // A null token removes every queued tick, ending the countdown chain.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
