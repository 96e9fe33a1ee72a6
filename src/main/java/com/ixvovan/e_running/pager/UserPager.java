/*
 * A fragment page that shows the user's name, phone and avatar: it fills them from
 * SharedPreferences when the view is built, then refreshes them from the last server reply each
 * time the page starts. A Timer fires getUserInfo every 10 seconds. That method sends an
 * authorized GET for the account, parses the reply with Gson into the json field, and posts it
 * wrapped in a CodeMessage on the default EventBus. The timer is created in initView and cancelled
 * in both onDestroyView and onDestroy. Three click entries open the user info, settings and wallet
 * activities.
 */
package com.ixvovan.e_running.pager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.activty.MyWalletActivity;
import com.ixvovan.e_running.activty.SettingActivity;
import com.ixvovan.e_running.activty.UserInfoActivity;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.base.BaseFragment;
import com.ixvovan.e_running.bean.UserJson;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.msg.CodeMessage;
import com.ixvovan.e_running.util.CacheUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class UserPager extends BaseFragment{
    private SharedPreferences preferences;
    private ImageView ivIcon;
    private LinearLayout llSetting;
    private TextView tvName;
    private TextView tvPhone;
    private String phone;
    private String name;
    /**
     * Written on the OkHttp callback thread and read by setData on the main thread. It stays null
     * until the first reply arrives, and setData then leaves the cached values shown.
     */
    private UserJson json;
    private String avatar;
    private Timer timer;
    private TimerTask task;
    private LinearLayout myWallet;
    private RelativeLayout mPersonContent;

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.pager_user,null);
        mPersonContent = (RelativeLayout) view.findViewById(R.id.layout_person);
        ivIcon = (ImageView) view.findViewById(R.id.iv_user_face);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        llSetting = (LinearLayout) view.findViewById(R.id.user_setting);
        myWallet = (LinearLayout) view.findViewById(R.id.my_wallet);
        /*各入口的点击事件*/
        initListener();
        //用共享首选项中缓存的数据填充界面
        setShreData();
        /*
        每十秒执行一次请求任务
         */
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                getUserInfo();
            }
        };
        // A delay of 0 sends the first request at once; after that one runs every 10000 ms on the
        // Timer's own thread. getUserInfo only enqueues the call, so each tick returns quickly.
        timer.scheduleAtFixedRate(task,0, 10000);
        return view;
    }

    @Override
    public void initData() {
    }

    private void initListener() {
        mPersonContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("E行宝","============+layout_person");
                Intent intent = new Intent();
                intent.setClass(getContext(), UserInfoActivity.class);
                startActivity(intent);

            }
        });
        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaseAppcation.getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
        myWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaseAppcation.getContext(), MyWalletActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Reads the keys phoneNum, name and avatar, which saveAccount and saveAvatar in CacheUtils
     * write. The "" defaults show missing values as blank text. Because of the trim, a
     * whitespace-only avatar counts as empty and no image load is started.
     */
    private void setShreData(){
        phone = CacheUtils.getPreferences().getString("phoneNum","");
        name = CacheUtils.getPreferences().getString("name","");
        avatar = CacheUtils.getPreferences().getString("avatar","").trim();
        if (avatar != null && (!avatar.equals(""))){
            // centerInside together with resize(100,100) scales the image to fit inside 100x100
            // without cropping.
            Picasso.with(BaseAppcation.getContext()).load(avatar)
                    .centerInside()
                    .resize(100,100)
                    .into(ivIcon);
        }
        tvPhone.setText(phone);
        tvName.setText(name);
    }



    private void setData(){
        // getBoolean defaults to false, so the server data is applied only once is_first_login has
        // been set true.
        boolean flag = CacheUtils.getBoolean(CacheUtils.IS_FIRST_LOGIN);
        if (json != null&&flag){
            String mname = json.data.name;
            String mphone = json.data.phone;
            String mavatar = json.data.avatar;
            if (mavatar != null && (!mavatar.equals(""))){
                Picasso.with(BaseAppcation.getContext()).load(mavatar)
                        .centerInside()
                        .resize(100,100)
                        .into(ivIcon);
            }
            tvPhone.setText(mphone);
            tvName.setText(mname);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Server data reaches these views only when the page starts again; between starts, the
        // 10-second results go out only through EventBus.
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getUserInfo() {
        // If no token has been saved, the authorization header is sent with an empty value.
        String authorizationId = CacheUtils.getPreferences().getString("authorizationId", "");
        Request request = new Request.Builder()
                .get()
                .url("https://dev.transit-app.example:8000/ebusApp/api/account/")
                .addHeader("Content-Type", "x-www-form-urlencoded")
                .addHeader("authorization", authorizationId)
                .build();
        MyokHttp.getOkhttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
               // string() reads the whole body and closes it, so it can be read only once.
               String result =  response.body().string();

                Gson gson = new Gson();
                // Gson returns null for an empty body, and setData treats null as no data.
                json = gson.fromJson(result, UserJson.class);

                CodeMessage codeMessage = new CodeMessage();
                codeMessage.setUserInfo(json);
                EventBus.getDefault().post(codeMessage);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops later ticks once the view is gone. Timer.cancel has no effect on a second call, so
        // the repeat in onDestroy is harmless.
        timer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
