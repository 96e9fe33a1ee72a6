/*
 * Exercises the in-app web screen. open() launches WebActivity the way the app does, through
 * WebNavigator from a plain activity, and keeps the controller so a test can recreate the screen.
 * Download requests are fed straight into WebActivity's download callback. A confirmation fragment
 * tagged download_confirm_dialog appears only for accepted links, and confirming it queues a
 * request in the shadow DownloadManager. The About screen is checked for its version label and for
 * opening the agreement page in WebActivity.
 */
package com.ixvovan.e_running.ui.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.settings.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static final String APK = "http://www.appvendor.example/files/e_running.apk";

    private static ActivityController<WebActivity> open(String url) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // setUrl returns the navigator for chaining. start only fires an intent, which the shadow
        // records instead of launching.
        new WebNavigator(from).setUrl(url).start();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns the controller rather than the activity, so recreate() can be called later.
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static DialogFragment downloadDialog(WebActivity web, String url) {
        // The arguments follow the download listener's order: url, user agent, content
        // disposition, MIME type and length. Only the url varies in these tests.
        web.onDownloadStart(url, "", "", "application/vnd.android.package-archive", 1000);
        // The dialog is committed through the fragment manager, so the main looper is idled before
        // looking it up. A null result means no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("download_confirm_dialog");
    }

    @Test
    public void showsTheGivenPageAndDownloadsAnApkOnceConfirmed() {
        ActivityController<WebActivity> screen = open("http://www.transit-app.example/userGuide.html");
        WebActivity web = screen.get();
        WebView view = web.findViewById(R.id.wv_web);
        assertEquals("http://www.transit-app.example/userGuide.html", shadowOf(view).getLastLoadedUrl());
        // The page title arrives through the chrome client and is copied into the title bar.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "用户指南");
        assertEquals("用户指南", ((TextView) web.findViewById(R.id.tb_title)).getText().toString());

        assertTrue(downloadDialog(web, APK).getDialog().isShowing());
        // turned while asking: the restored dialog still downloads that file
        web = screen.recreate().get();
        DialogFragment dialog = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("download_confirm_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE));
        // There is exactly one request, so the download was queued once across the recreation.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(APK, request.getUri().toString());
        // The file is saved into a Download directory under the apk's file name.
        assertTrue(request.getDestination().getPath().endsWith("/Download/e_running.apk"));
    }

    @Test
    public void asksOnlyForHttpApksFromTheVendorHost() {
        WebActivity web = open("http://www.transit-app.example").get();
        // Each rejection covers one rule: another host, a path that is not an apk, and a scheme
        // that is not http.
        assertNull(downloadDialog(web, "https://www.other.example/files/e_running.apk"));
        assertNull(downloadDialog(web, "http://www.appvendor.example/files/e_running.zip"));
        assertNull(downloadDialog(web, "ftp://www.appvendor.example/files/e_running.apk"));
        // An upper-case scheme and host are still accepted, and so is https, so the check ignores
        // case.
        assertTrue(downloadDialog(web, "HTTPS://WWW.APPVENDOR.EXAMPLE/e_running.apk").getDialog().isShowing());
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheAgreement() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());

        about.findViewById(R.id.tv_user_agreement).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        // The agreement link opens WebActivity with the page in its "url" extra.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.transit-app.example/userAgreement.html", intent.getStringExtra("url"));
    }
}
