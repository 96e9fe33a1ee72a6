/*
 * Settings page that routes three rows through one onClick: change password opens the SMS-code
 * reset screen, feedback opens its form, and logout ends the session. Logout sends the server
 * request without waiting, blanks the stored token, then opens the login page in a fresh task and
 * finishes itself.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.view.HeadView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 设置：修改密码（短信验证码重置）、意见反馈、退出登录
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        HeadView headView = (HeadView) findViewById(R.id.head_view);
        headView.setTitle("设置");
        headView.setLeftBtn(R.drawable.mywalletback, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.modify_password).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_password:
                startActivity(new Intent(this, ForgetActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.btn_logout:
                // An empty form is posted to the logout URL and enqueued in the background, so
                // neither its result nor a failure changes the steps that follow.
                MyokHttp.getOkhttp().newCall(MyokHttp.getRequest(new FormBody.Builder().build(), MyokHttp.LOGOUT))
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is never read, so closing the response is what hands
                                // its connection back to OkHttp.
                                response.close();
                            }
                        });
                // 本机的登录就此作废（令牌留空，此后的请求被拒而不是缺头），回到登录页（首页随任务一起关闭）
                CacheUtils.getPreferences().edit().putString("authorizationId", "").commit();
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the current task, so
                // pressing back on the login page does not lead back into the app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
