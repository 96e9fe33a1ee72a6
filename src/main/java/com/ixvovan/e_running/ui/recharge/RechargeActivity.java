/*
 * Recharge screen: a web page lists the amounts and payment choices, and this activity takes over
 * when the page navigates to a "/topup" URL. That URL names the amount and the payment method. The
 * order is created through the matching API, and then the payment SDK is called. Weixin results
 * arrive later through onNewIntent, while Alipay results come back from a background call. Both
 * success paths add the success fragment, which uses the shared payAmount. The subscriptions are
 * kept so onDestroy can cancel any request that is still running.
 */
package com.ixvovan.e_running.ui.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.AliPayApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.WeixinPayApi;
import com.ixvovan.e_running.entity.AliPay;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.WXPay;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.util.AuthHelper;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.Map;

public class RechargeActivity extends BaseActivity {
    private TitleBar titleBar;
    private WebView webView;
    private ContentLoadingProgressBar progressBar;
    /**
     * Both subscriptions are held only so onDestroy can unsubscribe. The Alipay one is replaced
     * once the order request hands off to the payment call.
     */
    private Subscription weixinPaySubscription;
    private Subscription aliPaySubscription;
    /**
     * The amount string from the intercepted URL. It is set by startPay and read again by the
     * order requests and by showPaySuccess.
     */
    private String payAmount;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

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
        WebSettings setting = webView.getSettings();
        // JavaScript is turned on because the recharge page needs it, which is why the lint
        // warning is suppressed above.
        setting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL with "/topup" in it is consumed and never loaded, whether or not it
                // parses. Only its last path segment is used.
                if (url.contains("/topup")) {
                    // 充值页面下单支付处理url拦截(例如: topup-100-0)
                    String payStr = (url.substring(url.lastIndexOf("/") + 1));
                    // For example, "topup-100-0" splits into ["topup", "100", "0"], which gives
                    // the amount "100" and payment choice 0, meaning Weixin.
                    String[] paras = payStr.split("-");
                    if (paras.length == 3) {
                        try {
                            startPay(paras[1], Integer.valueOf(paras[2]));
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }// topup
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown while progress is below 100 and hidden once it reaches 100. The
                // GONE check keeps show() from being called again on every progress step.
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
                // The title bar shows the web page's own title, so no title is set in code.
                titleBar.setTitle(title);
            }
        });
        // The base page address and the user's current balance are passed into the
        // recharge_amount_format string resource to build the URL that is loaded.
        webView.loadUrl(String.format(getString(R.string.recharge_amount_format), "https://www.topup.example/recharge.html?bal=", UserSession.getUser().getBalance()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weixin payment result comes back to this activity as a new intent. AuthHelper reads
        // it and reports through these callbacks. Only onAuthResult is treated as a payment
        // success here.
        AuthHelper.handleIntent(this, intent, new AuthHelper.AuthCallback() {
            @Override
            public void onAuthSuccess() {

            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onError() {
                showToast(R.string.unknown_error);
            }

            @Override
            public void onAuthResult(BaseResp resp) {
                showPaySuccess();

            }

            @Override
            public void onAuthCancel() {

            }

            @Override
            public void onPayFailure() {

            }

            @Override
            public void onPayCancel() {
                showToast(R.string.pay_is_cancel);

            }
        });
    }

    /**
     * payChoice 0 means Weixin, 1 means Alipay, and any other value shows a data error. The amount
     * is stored first because the order request and the later success screen both read it from the
     * field.
     */
    private void startPay(String amount, int payChoice) {
        Log.d("RechargeActivity", "payMethod:=====" + payChoice);
        payAmount = amount;
        Log.d("RechargeActivity", "支付的金额=====" + payAmount);
        switch (payChoice) {
            // 微信支付
            case 0:
                // Without the Weixin app no order is created, so nothing is charged and no loading
                // indicator is left showing.
                if (!AuthHelper.isWeixinInstalled(RechargeActivity.this)) {
                    showToast(R.string.wechat_not_installed);
                    break;
                }
                payByWeixin();
                break;
            // 支付宝
            case 1:
                payByAlipay();
                break;
            default:
                showToast(R.string.data_error_try_again_later);
                break;
        }
    }

    // -----------------------------------------微信支付相关方法---------------------------------------//
    private void payByWeixin() {
        // Every path out of the subscriber, onError or onNext, hides the loading indicator.
        showLoading(null);
        weixinPaySubscription = WeixinPayApi.createOrder(payAmount).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        Base<WXPay> base = (Base<WXPay>) o;
                        hideLoading();
                        // When the server answers but the check fails, the server's own message is
                        // shown and the payment SDK is not called.
                        if (!ResponseChecker.isSuccess(base)) {
                            showToast(base.getMessage());
                        } else {
                            WXPay responseData = base.getData();
                            WXPay.WeixinPayDetail weixinPayDetail = responseData.getWeixinPayDetail();
                            invokeWeixinPay(weixinPayDetail);
                        }
                    }
                }
        );
    }

    private void invokeWeixinPay(WXPay.WeixinPayDetail weixinPayDetail) {
        // These fields come from the server's prepay order and are passed unchanged to the SDK
        // request. The activity's class name is passed along with them.
        AuthHelper.sendWeixinPayRequest(this, weixinPayDetail.getPartnerid(), weixinPayDetail.getPrepayid(), weixinPayDetail.getPackageX(), weixinPayDetail.getNoncestr(), weixinPayDetail.getTimestamp(), weixinPayDetail.getSign(), getClass().getName());
    }
    // -----------------------------------------end---------------------------------------//

    // -----------------------------------------支付宝支付相关方法---------------------------------------//
    private void payByAlipay() {
        showLoading(null);
        aliPaySubscription = AliPayApi.createOrder(payAmount).subscribe(new Subscriber() {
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
                    public void onNext(Object o) {
                        Base<AliPay> base = (Base<AliPay>) o;
                        hideLoading();
                        if (!ResponseChecker.isSuccess(base)) {
                            showToast(base.getMessage());
                        } else {
                            final AliPay data = base.getData();
                            String aliPayDetail = data.getAliPayDetail();
                            payByAlipayOrder(aliPayDetail);
                        }
                    }
                }
        );
    }

    /**
     * The PayTask is built on the calling thread with this activity. payV2 is a blocking call, so
     * it runs on the io scheduler, and the result map is handled back on the main thread where
     * toasts and fragments can be used.
     */
    private void payByAlipayOrder(final String aliPayDetail) {
        aliPaySubscription = Observable.just(new Object[]{new PayTask(this), aliPayDetail}).subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<Object[], Map<String, String>>() {
            @Override
            public Map<String, String> call(Object[] params) {
                PayTask payTask = (PayTask) params[0];
                String alipaySrc = (String) params[1];
                // The true argument is passed through as payV2's second parameter.
                return payTask.payV2(alipaySrc, true);
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                Map<String, String> map = (Map<String, String>) o;
                PayResult aliPayResult = new PayResult(map);
                // Each listed status string is parsed as an integer and mapped to a toast. Only
                // 9000 opens the success screen, and any status not listed does nothing.
                switch (Integer.valueOf(aliPayResult.getResultStatus())) {
                    case 4000:
                        showToast(R.string.order_pay_failed);
                        break;
                    case 5000:
                        showToast(R.string.re_request);
                        break;
                    case 6001:
                        showToast(R.string.user_cancel);
                        break;
                    case 6002:
                        showToast(R.string.network_error);
                        break;
                    case 6004:
                        showToast(R.string.order_result_unkown);
                        break;
                    case 8000:
                        showToast(R.string.order_handling);
                        break;
                    case 9000:
                        showPaySuccess();
                        break;
                }
            }
        });
    }

    // -----------------------------------------end---------------------------------------//
    private void showPaySuccess() {
        PaySuccessFragment fragment = PaySuccessFragment.newInstance(payAmount);
        // commitAllowingStateLoss lets this run even when the activity has already saved its
        // state, for example when the payment result arrives while it is in the background. The
        // back stack entry lets Back close the success screen first.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_recharge_frame, fragment, "paySuccess").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        // The web view is resumed before, and paused after, the activity's own lifecycle work.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back removes the success screen, then walks the web page history before leaving the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here drops any order request or payment result still in flight, so no
        // callback touches views after the activity is gone.
        if (weixinPaySubscription != null && !weixinPaySubscription.isUnsubscribed()) {
            weixinPaySubscription.unsubscribe();
        }

        if (aliPaySubscription != null && !aliPaySubscription.isUnsubscribed()) {
            aliPaySubscription.unsubscribe();
        }
        if (webView != null) {
            // The field is set to null after destroy so no later code uses the destroyed WebView.
            webView.destroy();
            webView = null;
        }
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.hide();
        }
        super.onDestroy();
    }


}
