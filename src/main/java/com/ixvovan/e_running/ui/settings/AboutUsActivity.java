/*
 * Shows the about screen: it fills in the installed version name, closes on the title bar's back
 * arrow, and turns taps on the website and user agreement rows into web pages opened through
 * WebNavigator. Row taps go through RxBinding click streams rather than plain click listeners, so
 * a burst of taps on one row opens at most one page per second.
 */
package com.ixvovan.e_running.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import rx.functions.Action1;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.util.AppVersionUtil;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.web.WebNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.concurrent.TimeUnit;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titlebar);
        TextView versionView = (TextView) findViewById(R.id.tv_app_version);
        TextView webSiteView = (TextView) findViewById(R.id.tv_app_website);
        TextView userAgreementView = (TextView) findViewById(R.id.tv_user_agreement);

        mTitleBar.setTitle(R.string.about_us);
        mTitleBar.setNavEnable(true);
        mTitleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        String version = AppVersionUtil.getVersionName(this);
        // The version name is dropped into the version_format string resource with String.format,
        // so what the user sees depends on that resource's placeholder.
        versionView.setText(String.format(getString(R.string.version_format), version));

        // Clicks are throttled to one per second
        com.jakewharton.rxbinding.view.RxView
                .clicks(webSiteView)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        openWebsite();
                    }
                });

        // throttleFirst lets the first tap through and drops any others in the next 1000 ms; e.g.
        // taps at 0, 300 and 1200 ms open the page twice, at 0 and 1200.
        com.jakewharton.rxbinding.view.RxView
                .clicks(userAgreementView)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        openUserAgreement();
                    }
                });
    }


    private void openWebsite() {
        // Each tap builds a fresh WebNavigator on this activity and starts it with the fixed site
        // address.
        new WebNavigator(this)
                .setUrl("http://www.transit-app.example")
                .start();
    }

    private void openUserAgreement() {
        // Works like openWebsite, but for the user agreement page on the same site.
        new WebNavigator(this)
                .setUrl("http://www.transit-app.example/userAgreement.html")
                .start();
    }
}
