/*
 * Builds an intent for WebActivity carrying the page under the extra "url".
 */
package com.ixvovan.e_running.ui.web;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a page in WebActivity (extra "url").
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

    /**
     * If setUrl was never called, the extra is sent as null.
     */
    public void start() {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
