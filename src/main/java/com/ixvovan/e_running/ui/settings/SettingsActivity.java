/*
 * Builds the settings screen as a list of option rows, each wired in onCreate to a handler that
 * opens another screen, a dialog or a web page. The update row asks the Beta upgrade class for
 * pending upgrade info and either shows a toast or a DownloadConfirmDialog whose confirm starts
 * the download. Dialogs are shown under fixed fragment tags, which onCreate uses after recreation
 * to find them again; the password dialog's listener is a field, so the first show and the
 * restored dialog share it. Logout clears local user data and broadcasts a LogoutEvent on the
 * default EventBus.
 */
package com.ixvovan.e_running.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.LogoutApi;
import com.ixvovan.e_running.dialog.ConfirmDialog;
import com.ixvovan.e_running.dialog.DownloadConfirmDialog;
import com.ixvovan.e_running.data.AppUtils;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.event.LogoutEvent;
import com.ixvovan.e_running.util.AppVersionUtil;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.feedback.FeedbackActivity;
import com.ixvovan.e_running.ui.login.ModifyPasswordVerifyActivity;
import com.ixvovan.e_running.ui.web.WebNavigator;
import com.ixvovan.e_running.weiget.OptionButton;
import com.ixvovan.e_running.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity {
    private TitleBar titleBar;
    private OptionButton modifyPasswordButton;
    private OptionButton scanDownloadButton;
    private OptionButton userGuideButton;
    private OptionButton feedbackButton;
    private OptionButton checkUpdateButton;
    private OptionButton aboutUsButton;
    private TextView logoutView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        modifyPasswordButton = (OptionButton) findViewById(R.id.ob_modify_password);
        scanDownloadButton = (OptionButton) findViewById(R.id.ob_scan_download);
        userGuideButton = (OptionButton) findViewById(R.id.ob_user_guide);
        feedbackButton = (OptionButton) findViewById(R.id.ob_feedback);
        checkUpdateButton = (OptionButton) findViewById(R.id.ob_check_update);
        aboutUsButton = (OptionButton) findViewById(R.id.ob_about_us);
        logoutView = (TextView) findViewById(R.id.tv_logout);

        titleBar.setTitle(R.string.settings);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        modifyPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyPasswordDialog();
            }
        });

        scanDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrCodeDialog();
            }
        });

        userGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserGuide();
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
            }
        });
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result is treated as no upgrade; a non-null one is compared by version
                // code with the running app, e.g. upgrade code 12 against installed 12 counts as
                // up to date, while 13 shows the dialog.
                UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();

                // An upgrade with the installed version code is not an update
                if (upgradeInfo != null && upgradeInfo.versionCode == AppVersionUtil.getVersionCode(SettingsActivity.this))
                    upgradeInfo = null;

                if (upgradeInfo == null) {
                    showToast(R.string.currently_is_the_latest_version);
                } else {
                    showUpgradeDialog(upgradeInfo);
                }
            }
        });
        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutUs();
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // After recreation, drop a stale update dialog and re-attach the password dialog listener
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // These tags must match the ones passed to show() in showUpgradeDialog and
            // showModifyPasswordDialog, or the restored dialogs are not found.
            DownloadConfirmDialog downloadConfirmDialog = (DownloadConfirmDialog) fm.findFragmentByTag("check_app_update_dialog");
            if (downloadConfirmDialog != null) {
                // The confirm listener is attached only in showUpgradeDialog and is not
                // re-attached here, so the restored update dialog is dismissed;
                // dismissAllowingStateLoss avoids an exception if state has already been saved.
                downloadConfirmDialog.dismissAllowingStateLoss();
            }

            ConfirmDialog confirmDialog = (ConfirmDialog) fm.findFragmentByTag("modify_password_valicate_dialog");
            if (confirmDialog != null) {
                // The restored dialog gets this instance's listener, so confirming it opens the
                // verify screen from the live activity.
                confirmDialog.setListener(modifyPasswordDialogListener);
            }
        }
    }

    private void openUserGuide() {
        new WebNavigator(this)
                .setUrl("http://www.transit-app.example/userGuide.html")
                .start();
    }

    private void showUpgradeDialog(UpgradeInfo upgradeInfo) {
        // The dialog is filled with the upgrade's title and feature text and an update-now label,
        // and the fourth argument is passed as null. Confirming hands off to Beta.startDownload,
        // and the dialog is shown under the tag that onCreate looks for.
        DownloadConfirmDialog updateNowDialog = DownloadConfirmDialog.newInstance(
                upgradeInfo.title, upgradeInfo.newFeature,
                getText(R.string.update_now),
                null
        );
        updateNowDialog.setConfirmListener(new DownloadConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Beta.startDownload();
            }
        }).show(getSupportFragmentManager(), "check_app_update_dialog");

    }

    private void openAboutUs() {
        openActivity(AboutUsActivity.class);
    }

    /**
     * The server logout call goes first, then the cached user data and the session are cleared,
     * and the LogoutEvent is posted last. This method does not finish the activity itself.
     */
    private void logout() {
        LogoutApi.logout();
        AppUtils.clearUserCache();
        UserSession.clear();
        EventBus.getDefault().post(new LogoutEvent(true, 0L));
    }

    private void showQrCodeDialog() {
        QrCodeDialog.newInstance()
                .show(getSupportFragmentManager(), "qr_code_dialog");
    }

    private void openFeedback() {
        openActivity(FeedbackActivity.class);
    }

    /**
     * Shows a confirmation first; only its confirm step, through modifyPasswordDialogListener,
     * leads on to the verification screen.
     */
    private void showModifyPasswordDialog() {
        ConfirmDialog.newInstance(
                getString(R.string.modify_password),
                getString(R.string.validate)
        )
                .setListener(modifyPasswordDialogListener)
                .show(getSupportFragmentManager(), "modify_password_valicate_dialog");
    }

    /**
     * Kept as a field so the same listener is set when the dialog is first shown and when onCreate
     * re-attaches it after recreation. It dismisses the dialog before starting the verification
     * activity.
     */
    private ConfirmDialog.ConfirmDialogListener modifyPasswordDialogListener = new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onConfirm(DialogFragment dialog) {
            dialog.dismissAllowingStateLoss();
            openModifyPasswordVerify();
        }
    };

    private void openModifyPasswordVerify() {
        Intent intent = new Intent(this, ModifyPasswordVerifyActivity.class);
        // The session's phone number travels under the extra key "phone", so the receiving screen
        // must read the same key.
        intent.putExtra("phone", UserSession.getPhone());
        startActivity(intent);
    }
}
