/*
 * Verifies a phone number by SMS code and then registers it. onReady requests a code through the
 * JPush SMS SDK, and on success a 60-second resend countdown runs on countdownHandler until
 * sendCodeView turns into a tappable retry link. Typing the sixth character triggers an SDK check.
 * A passing check calls CodeLoginApi.login with the phone and device id, saves the session, posts
 * LoginPhoneEvent so earlier login screens close, and moves on to RegisterSetPasswordActivity.
 * onDestroy cancels the request and clears any pending countdown ticks.
 */
package com.ixvovan.e_running.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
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
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.CodeLoginApi;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;
import com.ixvovan.e_running.event.LoginPhoneEvent;
import com.ixvovan.e_running.util.AgreementTextUtils;
import com.ixvovan.e_running.util.ErrorMessages;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.web.WebNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RegisterVerifyCodeActivity extends BaseActivity {

    private String phone;

    private TextView sendCodeView;

    private Subscription registerSubscription;

    /**
     * Seconds left before a resend is allowed. startCountdown sets it to 60 and each what-1
     * message lowers it by one.
     */
    private int countdownSeconds;
    // ticks once per second while the resend countdown runs
    private final Handler countdownHandler = new Handler(new Handler.Callback() {
        String retryText;

        @Override
        public boolean handleMessage(final Message msg) {
            // Returning false for any other what value lets the Handler fall back to its own
            // handleMessage.
            boolean flag = true;
            switch (msg.what) {
                case 1:
                    countdownSeconds -= 1;
                    // Worked example: starting at 60, the first tick shows 59, and the 60th tick
                    // reaches 0. At 0 the view shows the retry text and is enabled instead of
                    // scheduling another tick, which ends the loop.
                    if (countdownSeconds == 0) {
                        sendCodeView.setText(String.format("%s %s", phone, getString(R.string.click_retry_send_code_format)));
                        sendCodeView.setEnabled(true);
                    } else {
                        if (this.retryText == null) {
                            this.retryText = getString(R.string.re_get_authentication_code);
                        }
                        showCountdown(countdownSeconds);
                        // Each tick schedules the next one after 1000 ms, so a single chain of
                        // messages drives the countdown.
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    flag = false;
                    break;
            }
            return flag;
        }
    });

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify_code);

        this.phone = getIntent().getStringExtra("phone");

        final TitleBar titleBar = (TitleBar) this.findViewById(R.id.titlebar);
        this.sendCodeView = (TextView) this.findViewById(R.id.tv_retry_send_code);
        final EditText codeInput = (EditText) this.findViewById(R.id.cev_code);
        final TextView userAgreement = (TextView) this.findViewById(R.id.tv_user_agreement);

        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                RegisterVerifyCodeActivity.this.finish();
            }
        });

        // The view starts disabled and becomes tappable only when a code request fails or the
        // countdown ends.
        this.sendCodeView.setEnabled(false);
        this.sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                requestVerifyCode();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Verification starts as soon as the field holds exactly six characters; shorter
                // input does nothing, and text that goes past six is not checked again.
                if (editable.length() == 6) {
                    RegisterVerifyCodeActivity.this.verifyCode(editable.toString());
                }
            }
        });

        userAgreement.setText(AgreementTextUtils.build(this.getString(R.string.user_agreement_label)));
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                RegisterVerifyCodeActivity.this.openUserAgreement();
            }
        });

        // Initialises the SMS SDK with the application context so the SDK does not hold on to this
        // activity.
        SMSSDK.getInstance().initSdk(getApplicationContext());
    }

    @Override
    protected void onReady() {
        this.requestVerifyCode();
    }

    private void verifyCode(final String code) {
        // This loading dialog is hidden on a failed check, or later by registerAccount's handlers
        // when the check passes.
        this.showLoading(R.string.being_registered);

        SMSSDK.getInstance().checkSmsCodeAsyn(this.phone, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(final String s) {
                registerAccount();
            }

            @Override
            public void checkCodeFail(final int i, final String s) {
                // ErrorMessages turns the SDK's numeric error into display text.
                RegisterVerifyCodeActivity.this.showToast(ErrorMessages.getMessage(RegisterVerifyCodeActivity.this, i));
                hideLoading();
            }
        });
    }

    private void registerAccount() {
        final String imei = com.ixvovan.e_running.data.AppUtils.getDeviceId(this);
        // The phone number and device id are the only credentials sent, because the SMS check has
        // already passed at this point.
        this.registerSubscription = CodeLoginApi.login(this.phone, imei).subscribe(new Subscriber() {
            @Override
            public void onNext(final Object o) {
                handleRegisterResponse((Base) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {
                e.printStackTrace();
                hideLoading();
                showToast(R.string.network_error);
            }

            public void handleRegisterResponse(final Base<Login> base) {
                hideLoading();
                if (!ResponseChecker.isSuccess(base)) {
                    showToast(base.getMessage());
                } else {
                    // Unlike the third-party logins, which use the device clock, this stores the
                    // server's timestamp as the login time.
                    UserSession.saveLoginTime(base.getTimestamp());
                    final Login loginResult = base.getData();
                    UserSession.saveAuthorizationId(loginResult.getAuthorizationId());
                    UserSession.saveUser(loginResult.getUser());
                    // Posted before leaving so that PrepareLoginActivity and
                    // RelationPhoneActivity, which subscribe to LoginPhoneEvent, finish
                    // themselves.
                    EventBus.getDefault().post(new LoginPhoneEvent(RegisterVerifyCodeActivity.this.phone));
                    goToSetPassword();
                }
            }
        });
    }

    /**
     * Forwards the phone number to the password screen and finishes so the back button does not
     * return to code entry.
     */
    private void goToSetPassword() {
        final Intent intent = new Intent(this, RegisterSetPasswordActivity.class);
        intent.putExtra("phone", this.phone);
        this.startActivity(intent);
        this.finish();
    }

    private void showCountdown(final int remainSeconds) {
        // The remaining seconds are formatted with %d in the device's default locale, after the
        // phone number.
        this.sendCodeView.setText(String.format(Locale.getDefault(), "%s %d秒后重发", this.phone, remainSeconds));
    }

    private void openUserAgreement() {
        new WebNavigator(this)
                .setUrl("http://www.app-site.example/userAgreement.html")
                .start();
    }

    /**
     * Disables resending and schedules the first tick one second later, so the first visible value
     * is 59.
     */
    private void startCountdown() {
        this.sendCodeView.setEnabled(false);
        this.countdownSeconds = 60;
        this.countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Shows loading with no message while the code is requested. On success the countdown starts;
     * on failure the view becomes the retry link at once and the SDK's error is shown.
     */
    private void requestVerifyCode() {
        this.showLoading(null);
        SMSSDK.getInstance().getSmsCodeAsyn(this.phone, "21490", new SmscodeListener() {
            @Override
            public void getCodeSuccess(final String s) {
                startCountdown();
                hideLoading();
            }

            @Override
            public void getCodeFail(final int i, final String s) {
                sendCodeView.setText(String.format("%s %s", phone, getString(R.string.click_retry_send_code_format)));
                sendCodeView.setEnabled(true);
                RegisterVerifyCodeActivity.this.showToast(ErrorMessages.getMessage(RegisterVerifyCodeActivity.this, i));
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (this.registerSubscription != null && !this.registerSubscription.isUnsubscribed()) {
            this.registerSubscription.unsubscribe();
        }
        // A null token removes every pending tick, so the handler cannot update views after the
        // activity is destroyed.
        this.countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
