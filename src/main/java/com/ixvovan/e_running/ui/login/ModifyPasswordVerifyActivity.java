/*
 * SMS verification step before changing or resetting the password for the phone passed in the
 * Intent. Tapping send, or the retry label once it is enabled, asks the JPush SMS SDK for a code.
 * On success the code input appears and a 60-second countdown runs on a Handler, one message per
 * second, until retry is enabled. Typing a sixth character checks the code with the SDK. When the
 * check passes, forget-password mode first logs in through CodeLoginApi and saves the session,
 * while normal mode goes straight on; both then open ModifyPasswordActivity with the same extras
 * and finish. onDestroy cancels the login request and any pending countdown messages.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.CodeLoginApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.AppUtils;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;
import com.ixvovan.e_running.event.LoginEvent;
import com.ixvovan.e_running.util.ErrorMessages;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;

public class ModifyPasswordVerifyActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView retryView;
    private FrameLayout codeFrame;
    private EditText codeEdit;
    private TextView sendCodeView;

    private String phone;
    private boolean forgetPassword;
    private Subscription subscription;
    private int countdownSeconds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_verify);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        forgetPassword = intent.getBooleanExtra("forget_password", false);

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        retryView = (TextView) findViewById(R.id.tv_retry_send_code);
        codeFrame = (FrameLayout) findViewById(R.id.fl_edit_code_frame);
        codeEdit = (EditText) findViewById(R.id.cev_code);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);

        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                ModifyPasswordVerifyActivity.this.finish();
            }
        });

        // Retry stays disabled until a countdown ends or a send fails.
        retryView.setEnabled(false);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Verification starts only when the length becomes exactly six, and it runs again
                // each time an edit brings the length back to six. Pasting seven characters never
                // triggers it.
                if (s.length() == 6) {
                    verifyCode(s.toString());
                }
            }
        });

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        // The SDK is initialised with the application context before any code request or check.
        SMSSDK.getInstance().initSdk(getApplicationContext());
    }

    private void verifyCode(String code) {
        // The loading indicator stays up until a callback. In forget-password mode it is hidden by
        // the login response rather than by the check.
        showLoading(null);
        SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String s) {
                if (forgetPassword) {
                    loginAfterVerify();
                } else {
                    hideLoading();
                    goToModifyPassword();
                }
            }

            @Override
            public void checkCodeFail(int i, String s) {
                // The SDK error code is turned into a message by ErrorMessages.
                showToast(ErrorMessages.getMessage(ModifyPasswordVerifyActivity.this, i));
                hideLoading();
            }
        });
    }

    private void loginAfterVerify() {
        String deviceId = AppUtils.getDeviceId(this);
        subscription = CodeLoginApi.login(phone, deviceId)
                .subscribe(new Subscriber<Base<Login>>() {
                    @Override
                    public void onNext(Base<Login> baseLogin) {
                        hideLoading();
                        if (!ResponseChecker.isSuccess(baseLogin)) {
                            showToast(baseLogin.getMessage());
                        } else {
                            UserSession.saveLoginTime(baseLogin.getTimestamp());

                            Login login = baseLogin.getData();
                            UserSession.saveAuthorizationId(login.getAuthorizationId());
                            UserSession.saveUser(login.getUser());

                            // PhoneVerifyActivity and LoginActivity are registered for LoginEvent
                            // and finish when they receive it.
                            EventBus.getDefault().post(new LoginEvent());
                            goToModifyPassword();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        hideLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    private void goToModifyPassword() {
        Intent intent = new Intent(this, ModifyPasswordActivity.class);
        intent.putExtra("phone", phone);
        // The flag is passed on so the next screen picks its back and success behaviour.
        intent.putExtra("forget_password", forgetPassword);
        startActivity(intent);
        // Finishing here means going back from the next screen does not return to this one.
        finish();
    }

    private void showCountdown(int seconds) {
        retryView.setText(phone + ' ' + seconds + "秒后重发");
    }

    /**
     * The Handler is built while the activity is constructed and uses that thread's Looper.
     * Message 1 is the one-second tick, and each tick re-posts itself until countdownSeconds
     * reaches zero. Starting from 60, the first tick shows 59, and the sixtieth tick reaches zero
     * and enables retry.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        String retryText;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The decrement comes before the check, so the label shows values from 59 down
                    // to 1.
                    countdownSeconds--;
                    if (0 == countdownSeconds) {
                        retryView.setText(phone + ' ' + "点击重发验证码");
                        retryView.setEnabled(true);
                    } else {
                        if (null == retryText) {
                            retryText = getString(R.string.re_get_authentication_code);
                        }

                        showCountdown(countdownSeconds);
                        // Schedules the next tick. The chain stops only at zero or when onDestroy
                        // removes pending messages.
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    return true;
            }

            return false;
        }
    });

    private void startCountdown() {
        retryView.setEnabled(false);
        // The first tick comes one second later, so the retry label is not updated immediately.
        countdownSeconds = 60;
        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void requestCode() {
        showLoading(null);
        SMSSDK.getInstance().getSmsCodeAsyn(phone, "SMS_TEMPLATE_ID", new SmscodeListener() {
            @Override
            public void getCodeSuccess(String s) {
                // A successful send starts the countdown, hides the send button and reveals the
                // code input.
                startCountdown();
                hideLoading();

                sendCodeView.setVisibility(View.GONE);
                codeFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void getCodeFail(int i, String s) {
                // After a failed send, retry is enabled at once without a countdown.
                retryView.setText(phone + ' ' + "点击重发验证码");
                retryView.setEnabled(true);
                showToast(ErrorMessages.getMessage(ModifyPasswordVerifyActivity.this, i));
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Removing all messages stops the countdown chain from updating views after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
