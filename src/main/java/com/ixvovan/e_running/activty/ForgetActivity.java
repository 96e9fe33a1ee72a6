/*
 * Resets a forgotten password in two steps. Tapping the code text checks for an 11-character
 * phone, starts a 60-second countdown on handler and asks the server to send a verification code.
 * Tapping reset checks the passwords and the typed code through passWordCompaire, then posts the
 * phone, the hashed password and the code to MyokHttp.RESET. OkHttp callbacks run off the main
 * thread and report through handler messages, which update the countdown text, show toasts or show
 * the success dialog.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.bean.RegisterJson;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.EncodedUtils;
import com.ixvovan.e_running.util.MyToast;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 
 * 忘记密码的处理
 */
public class ForgetActivity extends Activity {
	/**
	 * 返回按钮
	 */
	private ImageButton mImageButtomBack;
	/**
	 * 获取验证码
	 */
	private TextView mTextViewCode;
	private EditText mEditTextCode;
	/**
	 * 输入手机号
	 */
	private EditText mEditTextPhone;
	/**
	 * 重置密码操作
	 */
	private Button mButtonReset;
	/**
	 * 输入新密码，提交前做MD5加密
	 */
	private EditText mEditPassWord;
	/**
	 * 第二次输入确认密码
	 */
	private EditText mEditCheckPassword;
	private OkHttpClient client;
	private String pass;
	private String phone,code;
	/**
	 * Countdown shown on the code text; it is set to 60 for each new request and decreases once
	 * per tick of message 0.
	 */
	private int secondsLeft=60;
	/**
	 * These codes start at 1, so they never clash with message 0, which is kept for countdown
	 * ticks.
	 */
	private static final int RESET_CODE_Error = 0X01;
	private static final int RESET_SUCCESS_Error = 0X02;
	private static final int RESET_SUCCESS_OK = 0X03;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Ticks continue while secondsLeft is 0 or more. Starting from 60, the text counts
				// 60 down to 0 over 61 ticks; the next tick restores the retry label and schedules
				// nothing more.
				if (secondsLeft >= 0) {
					mTextViewCode.setText("已发送"+ secondsLeft + "秒");
					secondsLeft--;
					handler.sendEmptyMessageDelayed(0, 1000);// 迟1秒后，再次执行
				} else {
					mTextViewCode.setText("再次获取验证码");
				}
				break;
			case RESET_CODE_Error:
				MyToast.makeText("服务器出了点小故障..");
				break;
			case RESET_SUCCESS_Error:
				// Shows the server's message from RegisterJson when there is one, otherwise a
				// default wrong-code hint.
				MyToast.makeText(msg.obj != null ? (String) msg.obj : "你输入的验证码有误 ，确认后重新输入");
				break;
			case RESET_SUCCESS_OK:
				AlertDialog.Builder builder = new Builder(
						ForgetActivity.this);
				builder.setTitle("修改成功");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage("点击确定后返回登录页面");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button only dismisses the dialog; the activity stays open.
						dialog.dismiss();
					}
				});
				builder.show();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		client = MyokHttp.getOkhttp();
		initView();
		initListener();
	}

	private void initListener() {
		mImageButtomBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ForgetActivity.this.finish();
			}
		});
		mTextViewCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = mEditTextPhone.getText().toString().trim();
				// Only a phone of exactly 11 characters after trimming is accepted.
				if (phone.equals("") || phone.length()<11 || phone.length()>11) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (!handler.hasMessages(0)) {
					
					// 开始倒计时
					secondsLeft = 60;
					// Because of the pending-tick check above, taps during a countdown neither
					// restart it nor request another code.
					handler.sendEmptyMessageDelayed(0, 1000);
					try {
						// The phone is URL-encoded into the query string, and the response body is
						// only logged. Any exception while building the request is swallowed, and
						// the countdown keeps running.
						Request request = new Request.Builder()
								.addHeader("Content-Type",
										"x-www-form-urlencoded")
								.url("https://dev.ebus-server.example:8000/ebusApp/api/sms/verifyCode/forgetPassword/?phone="
										+ URLEncoder.encode(phone, "UTF-8"))
								.get().build();
						client.newCall(request).enqueue(new Callback() {

							@Override
							public void onFailure(Call call, IOException e) {
								e.printStackTrace();
								MyToast.Log("服务器出了点小故障..");
							}

							@Override
							public void onResponse(Call call, Response response)
									throws IOException {
								MyToast.Log(response.body().string());
							}
						});
					} catch (Exception e) {
					}
				}
			}

		});
		mButtonReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = mEditTextPhone.getText().toString().trim();
				// This must run before the code check, because passWordCompaire is what reads code
				// from its field. Without it, code would hold a previous tap's value or null.
				boolean flag = passWordCompaire();
				if (!flag || code==null||code.equals("") ) {
					MyToast.makeText("请确认是否完善信息");
				} else {
					try {
						// The hashed value is added with addEncoded, so the form builder does not
						// percent-encode it a second time.
						String md5Pass = EncodedUtils.MD5(pass);
						MyToast.Log(phone+"==phone===" +"===pass=== "+code+"===="+" code"+"-");
						RequestBody body = new FormBody.Builder()
								.add("phone", phone)
								.addEncoded("password", md5Pass)
								.add("verifyCode", code)
								.build();
						okhttp3.Request request = MyokHttp.getRequest(body, MyokHttp.RESET);
						client.newCall(request).enqueue(new Callback() {

							@Override
							public void onResponse(Call call, Response response)
									throws IOException {
								String string = response.body().string();
								MyToast.Log(string);
								Gson gson = new Gson();
								RegisterJson registerJson = gson.fromJson(
										string, RegisterJson.class);
								MyToast.Log(registerJson.getCode()+"");
								// Success needs both code 200 and the success flag; anything else
								// shows the server's message.
								if (registerJson.getCode()==200&&registerJson.isSuccess()) {
									Message message = new Message();
									message.what=RESET_SUCCESS_OK;
									handler.sendMessage(message);
								} else {
									handler.obtainMessage(RESET_SUCCESS_Error, registerJson.message).sendToTarget();
								}
							}

							@Override
							public void onFailure(Call call, IOException e) {
								Message message = new Message();
								message.what=RESET_CODE_Error;
								handler.sendMessage(message);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initView() {
		mImageButtomBack = (ImageButton) findViewById(R.id.ib_back);
		mTextViewCode = (TextView) findViewById(R.id.tv_code);
		mEditTextPhone = (EditText) findViewById(R.id.et_phone);
		mButtonReset = (Button) findViewById(R.id.btn_reset_password);
		mEditPassWord = (EditText) findViewById(R.id.et_passwprd);
		mEditCheckPassword = (EditText) findViewById(R.id.et_check_passwprd);
		mEditTextCode = (EditText) findViewById(R.id.code);
	}

	/**
	 * 校验两次输入的密码，并读取验证码
	 */
	public boolean passWordCompaire() {
		boolean passOk = false;
		pass = mEditPassWord.getText().toString().trim();
		String passAgain = mEditCheckPassword.getText().toString().trim();
		// Reads the verification code as a side effect, for the reset listener to check
		// afterwards.
		code= mEditTextCode.getText().toString().trim();
		// A mismatch clears both password fields. Matching passwords shorter than 6 characters,
		// for example 5, are refused without clearing.
		if (!pass.equals(passAgain)) {
			MyToast.makeText("两次输入的密码不一致，请确认后重新输入");
			mEditPassWord.setText("");
			mEditCheckPassword.setText("");
		} else if (pass.length()<6) {
			MyToast.makeText("密码不能小于6位");
		} else if (pass==null|| pass.length()<=5) {
			MyToast.makeText("密码不能为空");
		} else{
			passOk = true;
		}
		return passOk;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so the handler stops updating a destroyed screen.
		handler.removeMessages(0);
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
