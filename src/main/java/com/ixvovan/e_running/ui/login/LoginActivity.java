/*
 * Password login screen for a phone number received in the launching Intent under "phone". A
 * password of at least six characters is sent through LoginApi together with the device id. On a
 * successful response the login time, authorization id and user are stored in UserSession, a
 * LoginEvent is posted, and the home screen opens. A "forget password" link shows a confirm
 * dialog; confirming opens ModifyPasswordVerifyActivity in forget-password mode. The activity is
 * registered on EventBus from onCreate until onDestroy, which also cancels any pending login
 * request.
 */
package com.ixvovan.e_running.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.LoginApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.dialog.ConfirmDialog;
import com.ixvovan.e_running.data.AppUtils;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;
import com.ixvovan.e_running.event.LoginEvent;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.home.HomeNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView accountView;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView forgetPasswordView;

    private Subscription subscription;
    private String phone;
    private String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The phone is read before the layout is built because the account label below shows it.
        phone = getIntent().getStringExtra("phone");
        setContentView(R.layout.activity_login);

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        accountView = (TextView) findViewById(R.id.tv_account);
        passwordEdit = (EditText) findViewById(R.id.cev_password);
        loginButton = (TextView) findViewById(R.id.tv_login);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);

        titleBar.setNavIcon(R.drawable.ic_arrow_back_black);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                LoginActivity.this.finish();
            }
        });

        accountView.setText(String.format("%s%s", getString(R.string.account_format), phone));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPasswordDialog();
            }
        });

        // Registering lets a LoginEvent posted by another screen close this one. The matching
        // unregister happens in onDestroy.
        EventBus.getDefault().register(this);

        // A dialog restored under the tag used in showForgetPasswordDialog gets this activity's
        // listener again, since the listener belongs to the current activity instance.
        if (savedInstanceState != null) {
            ConfirmDialog dialog = (ConfirmDialog) getSupportFragmentManager()
                    .findFragmentByTag("modify_password_valicate_dialog");
            if (dialog != null) {
                dialog.setListener(dialogListener);
            }
        }
    }

    private void attemptLogin() {
        String password = passwordEdit.getText().toString();
        // Passwords shorter than six characters only show a toast; nothing is sent.
        if ((password.length() < 6)) {
            showToast(R.string.password_can_not_be_less_than_six);
            return;
        }

        // Stored in a field because login() reads both phone and password from fields.
        this.password = password;
        login();
    }

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after the activity state has
     * been saved.
     */
    private ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm(DialogFragment confirmDialog) {
            confirmDialog.dismissAllowingStateLoss();
            openPasswordReset();
        }
    };

    private void showForgetPasswordDialog() {
        // The tag must match the one looked up in onCreate for the listener to be reattached after
        // recreation.
        ConfirmDialog.newInstance(getString(R.string.forget_password), getString(R.string.validate))
                .setListener(dialogListener)
                .show(getSupportFragmentManager(), "modify_password_valicate_dialog");
    }

    private void openPasswordReset() {
        Intent intent = new Intent(this, ModifyPasswordVerifyActivity.class);
        intent.putExtra("phone", phone);
        // This flag makes the verify screen log in by SMS code before the password is set, and it
        // is passed on to the set-password screen.
        intent.putExtra("forget_password", true);
        startActivity(intent);
    }

    private void login() {
        showLoading(R.string.being_logged_in);
        String deviceId = AppUtils.getDeviceId(this);
        // The subscription is kept so that onDestroy can cancel the request.
        subscription = LoginApi.login(phone, password, deviceId)
                .subscribe(new Subscriber<Base<Login>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error is reported as a network error, whatever its cause.
                        e.printStackTrace();
                        hideLoading();
                        showToast(R.string.network_error);
                    }

                    @Override
                    public void onNext(Base<Login> loginBase) {
                        hideLoading();
                        // ResponseChecker decides success. On failure the server's message is
                        // shown and the user stays on this screen.
                        if (!ResponseChecker.isSuccess(loginBase)) {
                            showToast(loginBase.getMessage());
                        } else {
                            UserSession.saveLoginTime(loginBase.getTimestamp());

                            Login login = loginBase.getData();
                            UserSession.saveAuthorizationId(login.getAuthorizationId());
                            UserSession.saveUser(login.getUser());

                            // The event reaches other registered screens such as
                            // PhoneVerifyActivity, which finish themselves, and also this
                            // activity's own onLoginEvent.
                            EventBus.getDefault().post(new LoginEvent());
                            enterHome();
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        finish();
    }

    private void enterHome() {
        new HomeNavigator(this).start();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callbacks from touching views and the loading dialog after
        // destruction.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
