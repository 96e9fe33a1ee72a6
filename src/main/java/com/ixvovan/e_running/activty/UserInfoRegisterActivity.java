/*
 * Registers a new account by phone number. One button requests an SMS verification code and starts
 * a 60-second countdown. The other checks the passwords and the code, then posts the phone, the
 * MD5 of the password and the code. The handler runs the countdown on the main thread and turns
 * results from OkHttp callbacks into toasts or a success dialog. After the user confirms success,
 * the activity returns RESULT_OK with the phone number to its caller.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.bean.RegisterJson;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.EncodedUtils;
import com.ixvovan.e_running.util.MyToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRegisterActivity extends Activity {
	private static final int IS_REGISTER = 1;
	private static final int RESULT_CODE_ERROR = 2;
	private static final int IS_REGISTER_SUCCESS =3;
	private EditText edPhone, etCode;
	private EditText etPassAgain;
	private TextView tvRegister;
	private TextView tvCode;
	private EditText etPassword;
	private String phone;
	private String pass, code;
	private OkHttpClient client;
	/**
	 * Countdown shown on tvCode; it is reset to 60 for each new code request and lowered once per
	 * second by handler.
	 */
	private int secondsLeft = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_user_info);
		client = MyokHttp.getOkhttp();
		initView();
		// 短信倒计时，获取验证码-->给手机发送短信
		tvCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = edPhone.getText().toString().trim();
				// Accepts only a trimmed entry of exactly 11 characters; a length of 10 or less,
				// or 12 or more, is rejected.
				if (phone.equals("") || phone.length()<=10 || phone.length()>=12) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else if (!handler.hasMessages(0)) {
					secondsLeft = 60;
					handler.sendEmptyMessageDelayed(0, 1000);
					try {
						// The phone goes out as an encoded query parameter of a GET request, and
						// the response is only logged.
						HttpUrl url = new HttpUrl.Builder()
								.scheme("https")
								.host("dev.ebus.example")
								.port(8000)
								.encodedPath("/ebusApp/api/sms/verifyCode/register")
								.addQueryParameter("phone", phone)
								.build();
						Request request = new Request.Builder()
								.url(url)
								.get()
								.build();
						Log.d("E行宝", url+"");
						client.newCall(request).enqueue(new okhttp3.Callback() {
							@Override
							public void onFailure(Call call, IOException e) {
								e.printStackTrace();
								Log.d("E行宝", "错误");
							}
							@Override
							public void onResponse(Call call, Response response) throws IOException {
								Log.d("E行宝", response.body().string());
							}
						});
					} catch (Exception e) {}
				}
			}
		});
		/*
		 * 注册-->将信息返回到登录界面,提示为注册成功，登录
		 */
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = edPhone.getText().toString().trim();
				// passWordCompaire also fills the pass and code fields that this handler reads
				// next.
				boolean flag = passWordCompaire();
				Log.d("E行宝", flag + "");
				// Stops when the passwords fail the check or the code field is empty.
				if (!flag || code==null || code.equals("")) {
					MyToast.makeText("请确认是否完善信息");
					return;
				}
				try {
					// The MD5 string is added with addEncoded, so OkHttp sends it without escaping
					// it again.
					String md5Pass = EncodedUtils.MD5(pass);
					MyToast.Log(phone + "==phone===" + code+"====" +" code"+"-");
					RequestBody body = new FormBody.Builder()
							.add("phone", phone)
							.addEncoded("password", md5Pass)
							.add("verifyCode", code)
							.build();
					Log.d("E行宝", "222222-");
					Request request = MyokHttp.getRequest(body, MyokHttp.REGISTER);
					Log.d("E行宝", body+"");
					client.newCall(request).enqueue(new okhttp3.Callback() {
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							try {
								String string = response.body().string();
								Log.d("E行宝", string+"==");
								// The keys success and code are required, so if either is missing
								// a JSONException is thrown and nothing is shown; message is
								// optional.
								JSONObject object = new JSONObject(string);
								RegisterJson bean = new RegisterJson();
								bean.success = object.getBoolean("success");
								Log.d("E行宝", bean.success+"==bean.success");
								bean.code = object.getInt("code");
								bean.message = object.optString("message", null);
								MyToast.Log(bean.message);
								// Only code 200 together with success opens the success dialog; a
								// failure that has no message shows nothing.
								if (bean.code == 200 && bean.success) {
									handler.obtainMessage(IS_REGISTER_SUCCESS).sendToTarget();
								} else if (!(bean.success) && bean.message!=null) {
									handler.obtainMessage(RESULT_CODE_ERROR, bean.message).sendToTarget();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Call call, IOException e) {
							handler.obtainMessage(RESULT_CODE_ERROR, "服务器出了点小故障..").sendToTarget();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Message 0 is the countdown tick; the other codes carry registration results from background
	 * callbacks.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Tapping at time 0 shows 60 after one second and 0 after about 61 seconds.
					// The next tick shows the retry text and posts nothing more, so hasMessages(0)
					// becomes false again.
					if (secondsLeft >= 0) {
						tvCode.setText("已发送" + secondsLeft + "秒");
						secondsLeft--;
						handler.sendEmptyMessageDelayed(0, 1000);
					} else {
						tvCode.setText("再次获取验证码");
					}
				break;
				case RESULT_CODE_ERROR:
					// Uses the server's message when one was sent, otherwise a default wrong-code
					// text.
					MyToast.makeText(msg.obj != null ? (String) msg.obj : "验证码输入错误，请重新输入");
					break;
				case IS_REGISTER_SUCCESS:
					AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoRegisterActivity.this);
					builder.setTitle("注册成功");
					builder.setMessage("手机注册成功,点击确认返回登录界面");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reuses the launching intent so the caller receives the registered
							// phone as the "phone" extra.
							Intent intent = getIntent();
							intent.putExtra("phone", phone);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
					builder.show();
					break;
				default:
					break;
			}

		};
	};

	/**
	 * Stores the trimmed password and code in fields. On a mismatch it clears both password boxes;
	 * a password shorter than 6 characters is rejected.
	 */
	public boolean passWordCompaire() {
		pass = etPassword.getText().toString().trim();
		String passAgain = etPassAgain.getText().toString().trim();
		code = etCode.getText().toString().trim();
		if (!pass.equals(passAgain)) {
			MyToast.makeText("两次输入的密码不一致，请确认后重新输入");
			etPassword.setText("");
			etPassAgain.setText("");
			return false;
		} else if (pass.length() < 6) {
			MyToast.makeText("密码不能小于6位");
			return false;
		} else if (pass == null || pass.length() <= 5) {
			MyToast.makeText("密码不能为空");
			return false;
		}
		return true;
	}

	private void initView() {
		edPhone = (EditText) findViewById(R.id.register_user_et_phone);
		etCode = (EditText) findViewById(R.id.register_code);
		etPassword = (EditText) findViewById(R.id.register_user_password);
		etPassAgain = (EditText) findViewById(R.id.register_user_password_again);
		tvRegister = (TextView) findViewById(R.id.tv_register);
		tvCode = (TextView) findViewById(R.id.tv_code);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown tick so it cannot update tvCode after the activity is
		// destroyed.
		handler.removeMessages(0);
	}
	
	@Override
	public void onBackPressed() {
		// Result 0 is RESULT_CANCELED, so the caller receives no phone.
		setResult(0);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the resume call so JPush follows this activity's lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
