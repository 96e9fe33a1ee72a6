/*
 * Final step of phone registration: the user sets a password for the number received in the
 * "phone" extra. The password is checked for length and sent through PasswordApi.setPassword, and
 * on success HomeNavigator opens home while this screen finishes. The back arrow also goes home,
 * because RegisterVerifyCodeActivity has already saved the session before opening this screen.
 */
package com.ixvovan.e_running.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.PasswordApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.home.HomeNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

public class RegisterSetPasswordActivity extends BaseActivity {

    /**
     * Read once in onCreate and passed unchanged to the API. It is null if the extra was not
     * supplied.
     */
    private String phone;

    private TitleBar titleBar;
    private EditText passwordInput;
    private TextView confirmView;

    private Subscription setPasswordSubscription;

    /**
     * Holds the validated password between submitPassword and setPassword.
     */
    private String password;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_set_password);

        this.phone = getIntent().getStringExtra("phone");

        this.titleBar = (TitleBar) findViewById(R.id.titlebar);
        this.passwordInput = (EditText) findViewById(R.id.cev_password);
        this.confirmView = (TextView) findViewById(R.id.tv_confirm);

        this.titleBar.setNavEnable(true);
        this.titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        this.titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                goHome();
            }
        });

        this.confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                submitPassword();
            }
        });

    }

    private void submitPassword() {
        final String password = this.passwordInput.getText().toString();
        // At least 6 characters are required: "12345" is rejected with a toast and "123456" is
        // sent. The text is not trimmed, so spaces count toward the length.
        if (password.length() < 6) {
            this.showToast(R.string.password_can_not_be_less_than_six);
        } else {
            this.password = password;
            this.setPassword();
        }
    }

    private void setPassword() {
        this.showLoading(R.string.being_set_password);
        this.setPasswordSubscription = PasswordApi.setPassword(this.phone, this.password)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(final Object o) {
                        this.handleSetPasswordResult((Base) o);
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

                    // Any successful response leads home; the response data itself is not read.
                    public void handleSetPasswordResult(final Base base) {
                        hideLoading();
                        if (!ResponseChecker.isSuccess(base)) {
                            RegisterSetPasswordActivity.this.showToast(base.getMessage());
                        } else {
                            RegisterSetPasswordActivity.this.goHome();
                        }
                    }
                });
    }

    private void goHome() {
        new HomeNavigator(this)
                .start();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending request so its callbacks do not touch a destroyed activity.
        if (this.setPasswordSubscription != null && !this.setPasswordSubscription.isUnsubscribed()) {
            this.setPasswordSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
