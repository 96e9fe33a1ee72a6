/*
 * Lets the user send a feedback message with an optional contact number. The submit listener
 * checks both fields, posts them as a form to MyokHttp.FEED_BACK through the shared OkHttp client,
 * and parses the reply into RegisterJson off the main thread. Results come back through handler as
 * BACK_SUCCESS, PHONE_ERROR or BACK_ERROR; the handler shows a toast, and a success also closes
 * the screen.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.bean.RegisterJson;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.MyToast;
import com.ixvovan.e_running.view.HeadView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class FeedBackActivity extends Activity {

	private HeadView headView;
	private EditText mFeedBack;
	private EditText mPhone;
	private Button mSubmit;
	private static final int BACK_SUCCESS = 0;
	private static final int PHONE_ERROR = 1;
	private static final int BACK_ERROR = 2;
	/**
	 * Created on the main thread when the activity is constructed, so the network callbacks
	 * running on OkHttp threads post here to reach the UI.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BACK_SUCCESS:
				MyToast.makeText("反馈成功");
				FeedBackActivity.this.finish();
				break;
			case PHONE_ERROR:
				MyToast.makeText("手机号码不正确");
				break;
			case BACK_ERROR:
				MyToast.makeText("反馈失败，请检查网络");
				break;

			default:
				break;
			}
		};
	};
	private String feedback = null;
	private String phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_back);
		initView();
		initListener();
	}

	private void initListener() {
		mSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedback = mFeedBack.getText().toString();
				phone = mPhone.getText().toString();
				// An empty message does nothing at all: no request is sent and no toast is shown.
				if (!feedback.equals("")) {
					// 联系方式可不填，填写时须超过10位
					if (phone.length() != 0 && phone.length() <= 10) {
						// A contact of 1 to 10 characters is refused here. For example, 10 digits
						// ends at this branch, while 11 digits or an empty field goes on to the
						// request.
						handler.obtainMessage(PHONE_ERROR).sendToTarget();
					} else {
						// The contact field is sent even when it is empty, as an empty string.
						Request request = MyokHttp.getRequest(
								new FormBody.Builder().add("message",
										feedback)
										.add("contact", phone).build(),
								MyokHttp.FEED_BACK);
						MyToast.Log(feedback);
						MyToast.Log(request.toString());
						MyokHttp.getOkhttp().newCall(request)
								.enqueue(new Callback() {

									@Override
									public void onResponse(Call call,
											Response response)
											throws IOException {
										String json = response.body()
												.string();
										Gson gson = new Gson();
										RegisterJson feedBack = gson.fromJson(
												json, RegisterJson.class);
										// Only a parsed code of 200 counts as success; any other
										// code is reported the same way as a network failure.
										if (feedBack.code == 200) {
											handler.obtainMessage(BACK_SUCCESS)
													.sendToTarget();
										} else {
											handler.obtainMessage(BACK_ERROR)
													.sendToTarget();
										}
									}

									@Override
									public void onFailure(Call call,
											IOException e) {
										handler.obtainMessage(BACK_ERROR)
												.sendToTarget();
									}
								});
					}
				}
			}
		});

	}

	private void initView() {
		headView = (HeadView) findViewById(R.id.feed_back_head_view);
		mFeedBack = (EditText) findViewById(R.id.ed_feedback);
		mPhone = (EditText) findViewById(R.id.ed_phone);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		headView.setTitle("用户反馈");
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The screen is finished whenever it stops, so typed input is not kept once the user
		// leaves it.
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
