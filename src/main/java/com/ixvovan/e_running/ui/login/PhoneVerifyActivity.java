/*
 * Entry screen of the login flow. The user types a phone number, which is checked with
 * CheckUserApi. A result of "1" opens LoginActivity with the phone, and a result of "0" shows a
 * confirm dialog whose confirmation opens RegisterVerifyCodeActivity. Any other result only hides
 * the loading indicator. The screen stays underneath the next one and listens on EventBus, so a
 * LoginEvent or LoginPhoneEvent finishes it; it unregisters and cancels the check request in
 * onDestroy.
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
import com.ixvovan.e_running.api.CheckUserApi;
import com.ixvovan.e_running.dialog.ConfirmDialog;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.CheckUserExist;
import com.ixvovan.e_running.event.LoginEvent;
import com.ixvovan.e_running.event.LoginPhoneEvent;
import com.ixvovan.e_running.util.AgreementTextUtils;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.web.WebNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneVerifyActivity extends BaseActivity {
    private EditText phoneEdit;

    private Subscription subscription;
    private String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_verify);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        phoneEdit = (EditText) findViewById(R.id.cev_phone);
        TextView nextView = (TextView) findViewById(R.id.tv_next);
        TextView agreementView = (TextView) findViewById(R.id.tv_user_agreement);

        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                PhoneVerifyActivity.this.finish();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhone();
            }
        });
        agreementView.setText(AgreementTextUtils.build(getString(R.string.user_agreement_label)));
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAgreement();
            }
        });

        EventBus.getDefault().register(this);

        // A dialog restored under the tag used by showRegisterDialog gets this instance's listener
        // again after recreation.
        if (savedInstanceState != null) {
            ConfirmDialog dialog = (ConfirmDialog) getSupportFragmentManager()
                    .findFragmentByTag("modify_password_valicate_dialog");
            if (dialog != null) {
                dialog.setListener(dialogListener);
            }
        }
    }

    private void checkPhone() {
        String phone = phoneEdit.getText().toString();
        // Only the length is checked: fewer than 11 characters shows a prompt and nothing is sent.
        if (phone.length() < 11) {
            showToast(R.string.phone_get_code_pormpt);
            return;
        }

        // Stored in a field because the query and both navigation methods read it.
        this.phone = phone;

        queryUserExists();
    }

    private void queryUserExists() {
        showLoading(null);
        subscription = CheckUserApi.checkUserExist(phone)
                .map(new rx.functions.Func1<Base<CheckUserExist>, CheckUserExist>() {
                    @Override
                    public CheckUserExist call(Base<CheckUserExist> checkUserExistBase) {
                        return checkUserExistBase.getData();
                    }
                })
                .subscribe(new Subscriber<CheckUserExist>() {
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
                    public void onNext(CheckUserExist checkUserExist) {
                        // hideLoading is called inside handleCheckResult, so every successful
                        // response clears the indicator.
                        handleCheckResult(checkUserExist);
                    }
                });
    }

    private void handleCheckResult(CheckUserExist checkUserExist) {
        hideLoading();
        // The result is compared as a string: "0" leads to the register dialog and "1" to password
        // login.
        if (checkUserExist.getResult().equals("0")) {
            showRegisterDialog();
        } else if (checkUserExist.getResult().equals("1")) {
            goToLogin();
        }
    }

    private ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm(DialogFragment confirmDialog) {
            confirmDialog.dismissAllowingStateLoss();
            goToRegister();
        }
    };

    private void showRegisterDialog() {
        ConfirmDialog.newInstance(getString(R.string.register_account), getString(R.string.confirm))
                .setListener(dialogListener)
                .show(getSupportFragmentManager(), "modify_password_valicate_dialog");
    }

    private void goToLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("phone", phone);
        // This screen is not finished here; it closes later on a LoginEvent or LoginPhoneEvent.
        startActivity(i);
    }

    private void goToRegister() {
        Intent i = new Intent(this, RegisterVerifyCodeActivity.class);
        i.putExtra("phone", phone);
        startActivity(i);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEvent(LoginPhoneEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        finish();
    }

    private void openUserAgreement() {
        // Opens the user agreement page in the in-app web screen.
        new WebNavigator(this)
                .setUrl("http://agreement.example/userAgreement.html")
                .start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the check callback from touching views after destruction.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
