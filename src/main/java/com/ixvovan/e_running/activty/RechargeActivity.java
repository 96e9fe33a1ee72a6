/*
 * Recharge screen: sets up a header titled for recharging with a back button, then routes taps on
 * six amount tiles and a recharge button to one click handler. Only the ten-unit tile is handled.
 * It posts the form value "10.0" to the recharge endpoint through the shared OkHttp client without
 * blocking, shows a network-error toast on failure and logs the response body on success. Every
 * other view reaches the default branch and does nothing.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.MyToast;
import com.ixvovan.e_running.view.HeadView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RechargeActivity extends Activity implements View.OnClickListener {

    private HeadView mHeadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recharge_activity);
        initView();
    }

    private void initView() {
        mHeadView = (HeadView) findViewById(R.id.recharge_headview);
        setListeren();
        mHeadView.setTitle("充值");
        // The left button closes this screen, returning to whatever activity launched it.
        mHeadView.setLeftBtn(-1, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setListeren() {
        findViewById(R.id.ll_ten_rmb).setOnClickListener(this);
        findViewById(R.id.ll_thirty_rmb).setOnClickListener(this);
        findViewById(R.id.ll_fifty_rmb).setOnClickListener(this);
        findViewById(R.id.ll_one_hundred).setOnClickListener(this);
        findViewById(R.id.ll_two_hundred).setOnClickListener(this);
        findViewById(R.id.ll_five_hundred).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ten_rmb:
                // addEncoded sends the value as already form-encoded, so it is not escaped again;
                // "10.0" needs no escaping.
                FormBody body = new FormBody.Builder()
                        .addEncoded("value", ("10.0".trim()))
                        .build();
                Request request = MyokHttp.getRequest(body, MyokHttp.RECHARGE);
                MyToast.Log(request.toString());
                OkHttpClient client = MyokHttp.getOkhttp();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back on its own worker thread, so the toast is posted to
                        // the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.makeText("充值失败，请检查网络");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once; here it is read whole and only logged,
                        // with nothing shown to the user.
                        MyToast.Log("充值接口返回的数据" + response.body().string());
                    }
                });
                break;
            default:
                break;
        }
    }
}
