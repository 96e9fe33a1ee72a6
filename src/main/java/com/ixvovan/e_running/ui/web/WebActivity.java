/*
 * Loads the URL from the "url" intent extra in a WebView with JavaScript on, showing load progress
 * on a progress bar and the page title in the title bar. Downloads that pages start arrive at
 * onDownloadStart, which acts only on http or https links to one host ending in ".apk". It stores
 * the URL and shows a confirm dialog, and confirming enqueues a DownloadManager request into the
 * public Downloads directory. The pending URL is saved across recreation and the listener is
 * attached again to a restored dialog, so a confirm after rotation still has both.
 */
package com.ixvovan.e_running.ui.web;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.dialog.DownloadConfirmDialog;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.TitleBar;

public class WebActivity extends BaseActivity implements DownloadListener {

    private TitleBar titleBar;
    private WebView webView;
    private ContentLoadingProgressBar progressBar;

    private String downloadUrl;
    private DownloadManager downloadManager;
    /**
     * One listener instance serves both newly shown and restored dialogs.
     */
    private DownloadConfirmDialog.ConfirmListener confirmListener = new DownloadConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            startDownload();
        }
    };

    private void startDownload() {
        // 下载
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The saved file name is everything after the last '/', so a URL ending in /dl/run.apk is
        // saved as run.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
        // The system DownloadManager is looked up once, on first use.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        }
        downloadManager.enqueue(request);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        String url = getIntent().getStringExtra("url");

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        webView = (WebView) findViewById(R.id.wv_web);
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.pb_progress);

        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown if it was GONE and its value is updated; at 100 the
                // bar is hidden.
                if (newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.show();
                    }
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.hide();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBar.setTitle(title);
            }
        });
        webView.setDownloadListener(this);
        webView.loadUrl(url);

        // Only on recreation: restores the URL waiting for confirmation and reattaches the
        // listener to a dialog found by the same tag used in onDownloadStart.
        if (savedInstanceState != null) {
            downloadUrl = savedInstanceState.getString("download_url");
            DownloadConfirmDialog dialog = (DownloadConfirmDialog) getSupportFragmentManager().findFragmentByTag("download_confirm_dialog");
            if (dialog != null) {
                dialog.setConfirmListener(confirmListener);
            }
        }
    }

    @Override
    public void onResume() {
        // The WebView is paused and resumed along with the activity, so it stops extra work such
        // as animations while hidden.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("download_url", downloadUrl);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying and clearing the WebView releases its resources; the null check keeps a
        // second call harmless.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.hide();
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // 下载APK
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // All three checks must pass, scheme, host and ".apk" suffix, or the download is ignored.
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.appvendor.example".equalsIgnoreCase(uri.getHost()) && url.endsWith(".apk")) {
            downloadUrl = url;
            // The message names the file after the last '/'; the tag must match the one looked up
            // in onCreate.
            DownloadConfirmDialog.newInstance(getText(R.string.download_file),
                    "您确定要下载 " + url.substring(url.lastIndexOf("/") + 1) + " 文件吗？")
                    .setConfirmListener(confirmListener)
                    .show(getSupportFragmentManager(), "download_confirm_dialog");
        }
    }
}
