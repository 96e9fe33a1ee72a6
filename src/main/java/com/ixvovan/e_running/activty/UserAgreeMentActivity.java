/*
 * Full-screen page that loads the user agreement from AGREEMENT_URL into a WebView.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.ixvovan.e_running.R;

/**
 * 用户协议
 */
public class UserAgreeMentActivity extends Activity {

    public static final String AGREEMENT_URL = "http://agreement.example/userAgreement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_agree);
        WebView webView = (WebView) findViewById(R.id.wv_user);
        // WebView settings stay at their defaults, so the page loads with JavaScript off.
        webView.loadUrl(AGREEMENT_URL);
    }
}
