/*
 * Collects a phone number to link to a third-party account after a login response with tcode 202.
 * It needs the "login_type", "token" and "opne_id" extras and finishes at once if any of them is
 * missing. Once a number of 11 or more characters is entered, a ConfirmDialog asks for
 * confirmation, and its listener hands phone, token and openId to BindPhoneNavigator. The typed
 * number and the dialog listener are restored after recreation, and LoginPhoneEvent or LoginEvent
 * from later screens close this one.
 */
package com.ixvovan.e_running.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.dialog.ConfirmDialog;
import com.ixvovan.e_running.event.LoginEvent;
import com.ixvovan.e_running.event.LoginPhoneEvent;
import com.ixvovan.e_running.util.AgreementTextUtils;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.web.WebNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RelationPhoneActivity extends BaseActivity {

    private String phone;

    private String token;
    private String openId;
    private int loginType;

    private EditText phoneInput;

    /**
     * Kept as a field so the same listener can be given to a new dialog and reattached to one
     * restored after recreation.
     */
    private final ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm(final DialogFragment dialogFragment) {
            dialogFragment.dismissAllowingStateLoss();
            RelationPhoneActivity.this.bindAccount();
        }
    };

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // -1 is the marker for a missing extra; PrepareLoginActivity passes 1 for Weixin and 2 for
        // Alipay through RelationPhoneNavigator.
        this.loginType = intent.getIntExtra("login_type", -1);
        if (this.loginType == -1) {
            this.finish();
        } else {
            this.token = intent.getStringExtra("token");
            this.openId = intent.getStringExtra("opne_id");
            // An empty or missing token or openid makes binding impossible, so the screen closes
            // before any layout is set.
            if (TextUtils.isEmpty(this.token) || TextUtils.isEmpty(this.openId)) {
                this.finish();
            } else {
                setContentView(R.layout.activity_relation_phone);

                final TitleBar titleBar = (TitleBar) this.findViewById(R.id.titlebar);
                this.phoneInput = (EditText) this.findViewById(R.id.cev_phone);
                final TextView nextView = (TextView) this.findViewById(R.id.tv_next);
                final TextView userAgreement = (TextView) this.findViewById(R.id.tv_user_agreement);

                titleBar.setNavEnable(true);
                titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
                    @Override
                    public void onNavClick() {
                        RelationPhoneActivity.this.finish();
                    }
                });

                nextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        submitPhone();
                    }
                });

                userAgreement.setText(AgreementTextUtils.build(this.getString(R.string.user_agreement_label)));
                userAgreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        openUserAgreement();
                    }
                });

                // Registration happens only on the valid path, after the views are set up.
                EventBus.getDefault().register(this);

                if (savedInstanceState != null) {
                    // Restores the number typed before recreation, so bindAccount still has it if
                    // the restored dialog is confirmed.
                    this.phone = savedInstanceState.getString("phone");
                    // reattach the listener to a dialog restored by the fragment manager
                    final ConfirmDialog confirmDialog = (ConfirmDialog) this.getSupportFragmentManager()
                            .findFragmentByTag("modify_password_valicate_dialog");
                    if (confirmDialog != null) {
                        confirmDialog.setListener(this.dialogListener);
                    }
                }

            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the confirmed number for the restore step in onCreate.
        outState.putString("phone", this.phone);
    }

    private void submitPhone() {
        final String phone = this.phoneInput.getText().toString();
        // Only the length is checked: any 11 or more characters pass, and a 10-digit number is
        // rejected with a prompt.
        if (phone.length() < 11) {
            this.showToast(R.string.phone_get_code_pormpt);
        } else {
            this.phone = phone;
            this.showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        // The tag used here must match the one looked up in onCreate, or a restored dialog would
        // keep no listener.
        final ConfirmDialog confirmDialog = ConfirmDialog.newInstance(this.getString(R.string.relation_phone_number), this.getString(R.string.confirm))
                .setListener(this.dialogListener);
        // commitAllowingStateLoss lets the dialog be added even after the state has been saved,
        // instead of throwing.
        this.getSupportFragmentManager()
                .beginTransaction()
                .add(confirmDialog, "modify_password_valicate_dialog")
                .commitAllowingStateLoss();
    }

    /**
     * loginType tells BindPhoneNavigator which provider the token and openId came from.
     */
    private void bindAccount() {
        new BindPhoneNavigator(this, this.loginType)
                .setParams(this.phone, this.token, this.openId)
                .start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEvent(final LoginPhoneEvent event) {
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(final LoginEvent event) {
        this.finish();
    }

    private void openUserAgreement() {
        new WebNavigator(this)
                .setUrl("http://www.app-site.example/userAgreement.html")
                .start();
    }

    @Override
    protected void onDestroy() {
        // Unregisters on every destroy, including the early-finish paths where onCreate never
        // registered.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
