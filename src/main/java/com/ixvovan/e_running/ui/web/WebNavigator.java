package com.ixvovan.e_running.ui.web;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a page in the app's web view (WebActivity, extra "url").
 */
public class WebNavigator {
    private final Context context;
    private String url;

    public WebNavigator(Context context) {
        this.context = context;
    }

    public WebNavigator setUrl(String url) {
        this.url = url;
        return this;
    }

    public void start() {
        // by name: WebActivity joins the build with the web screens
        context.startActivity(new Intent().setClassName(context, "com.ixvovan.e_running.ui.web.WebActivity")
                .putExtra("url", url));
    }
}
