/*
 * Lets the user enter a new password for the phone from the Intent and sends it through
 * PasswordApi.setPassword. The boolean "forget_password" extra picks the flow. In forget-password
 * mode the verify screen has already logged the user in, so both back navigation and success go to
 * the home screen. Otherwise success clears the session and posts a LogoutEvent, and back simply
 * closes the screen. Any pending request is cancelled in onDestroy.
 */
package com.ixvovan.e_running.ui.login;

import android.content.Intent;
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
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.event.LogoutEvent;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.home.HomeNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;

public class ModifyPasswordActivity extends BaseActivity {
    private TitleBar titleBar;
    private EditText passwordEdit;
    private TextView confirmButton;

    private Subscription subscription;
    private String phone;
    private String password;
    private boolean forgetPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the register set-password layout, so the view ids looked up below must exist in
        // it.
        setContentView(R.layout.activity_register_set_password);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        forgetPassword = intent.getBooleanExtra("forget_password", false);

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        passwordEdit = (EditText) findViewById(R.id.cev_password);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                // In forget-password mode back opens home instead of returning, because the verify
                // screen finished itself before starting this one.
                if (forgetPassword) {
                    goHome();
                } else {
                    finish();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSetPassword();
            }
        });
    }

    private void attemptSetPassword() {
        String password = passwordEdit.getText().toString();
        // The same six-character minimum as the login screen; shorter input is rejected with a
        // toast.
        if ((password.length() < 6)) {
            showToast(R.string.password_can_not_be_less_than_six);
            return;
        }

        this.password = password;
        submitPassword();
    }

    private void goHome() {
        new HomeNavigator(this).start();
        finish();
    }

    private void submitPassword() {
        showLoading(R.string.being_set_password);
        // The subscription is kept so that onDestroy can cancel the request.
        subscription = PasswordApi.setPassword(phone, password)
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideLoading();
                        showToast(R.string.network_error);
                    }

                    @Override
                    public void onNext(Base base) {
                        hideLoading();
                        // On a failed status the server message is shown and the user can try
                        // again.
                        if (!ResponseChecker.isSuccess(base)) {
                            showToast(base.getMessage());
                        } else {
                            if (forgetPassword) {
                                goHome();
                            } else {
                                showToast(R.string.password_change_succeed);
                                // The session is cleared before the LogoutEvent is posted. The
                                // event carries true and the current time. This branch does not
                                // finish the activity itself.
                                UserSession.clear();
                                EventBus.getDefault().post(new LogoutEvent(true, System.currentTimeMillis()));
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
