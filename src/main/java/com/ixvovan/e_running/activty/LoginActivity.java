/*
 * Login screen: it prefills the phone field from the cache and links to the user agreement,
 * password recovery and registration; registration returns a phone number through
 * onActivityResult. On login it checks the password length and the agreement box, MD5-hashes the
 * password and sends the phone and hash as a form with MyokHttp's LOGIN request. The response
 * handler first deletes every file in the app's shared_prefs directory, then parses the reply; on
 * code 200 with success it opens HomeActivity, caches the user data and finishes. Every failure is
 * routed to the handler, which shows a toast on the main thread.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.bean.RegisterJson;
import com.ixvovan.e_running.bean.UserInfoJson;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.EncodedUtils;
import com.ixvovan.e_running.util.MyToast;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录窗口
 * 
 * 
 */
public class LoginActivity extends Activity {
	private TextView tvForget;
	private TextView tvRegister;
	private EditText edPhone;
	private EditText edPass;
	private TextView tvLogin;
	private TextView userAgree;
	private OkHttpClient client;
	public static final int LOGIN_FAILURE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView, which is why it comes first
		// here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_login);
		// Marks the next home screen as a first login; HomeActivity clears the flag again.
		CacheUtils.setBoolean("is_first_login", true);
		client = MyokHttp.getOkhttp();
		tvRegister = (TextView) findViewById(R.id.tv_register);
		edPhone = (EditText) findViewById(R.id.et_phone);
		edPass = (EditText) findViewById(R.id.et_password);
		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvForget = (TextView) findViewById(R.id.tv_forget);
		userAgree = (TextView) findViewById(R.id.tv_agreement);
		box = (CheckBox) findViewById(R.id.check_box);
		initShareprefrence();
		userAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseAppcation.getContext(),
						UserAgreeMentActivity.class);
				startActivity(intent);
			}
		});
		tvForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), ForgetActivity.class);
				startActivity(intent);
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						UserInfoRegisterActivity.class);
				// RESPONSE is 0, but onActivityResult branches only on resultCode.
				startActivityForResult(intent, RESPONSE);
			}
		});
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = edPhone.getText().toString().trim();
				final String passWord = edPass.getText().toString().trim();
				// The length is checked after trimming, e.g. "12345" or " 12345 " is rejected, and
				// it is checked before the agreement box; the phone number itself is not checked.
				if (passWord.length() < 6) {
					MyToast.makeText("密码不能少于6位");
				} else {
					boolean isChecked = box.isChecked();
					if (isChecked == false) {
						MyToast.makeText("请确定同意用户协议");
					} else {
						try {
							final String mdPass = EncodedUtils.MD5(passWord);
							RequestBody body = new FormBody.Builder()
									.add("phone", phoneNum)
									.addEncoded("password", mdPass).build();
							// 2 为登录请求
							Request request = MyokHttp.getRequest(body, MyokHttp.LOGIN);
							Log.d("E行宝", "" + request.toString());
							client.newCall(request).enqueue(new Callback() {
								@Override
								public void onResponse(Call call,
										Response response) throws IOException {
									// Removes the cached files on every response, failures
									// included, before this login's data is saved again by
									// saveData.
									cleanSharedPreference(BaseAppcation
											.getContext());
									try {
										String string = response.body()
												.string();
										Log.d("E行宝", "response.====" + response.code());
										JSONObject jsonObject = new JSONObject(
												string);
										// getBoolean and getInt throw JSONException when success
										// or code is missing, which ends in the catch block below
										// with the server-fault toast.
										RegisterJson request = new RegisterJson();
										request.success = jsonObject
												.getBoolean("success");
										request.code = jsonObject
												.getInt("code");
										Gson gson = new Gson();
										userInfoJson = gson.fromJson(string,
												UserInfoJson.class);
										int code = request.code;
										// A reply with success true but a code other than 200
										// matches neither branch, so nothing is shown.
										if (code == 200
												&& request.success) {
											// 登录成功
											Intent intent = new Intent();
											intent.setClass(
													BaseAppcation.getContext(),
													HomeActivity.class);
											startActivity(intent);
											// Writes authorizationId and ID, which HomeActivity's
											// requests read from the cache.
											saveData();
											finish(); // 防止再点击返回时，回退了
										} else if (!request.success) {
											// 登陆失败，交给主线程提示
											Message msgMessage = new Message();
											msgMessage.what = LOGIN_FAILURE;
											handler.sendMessage(msgMessage);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.obtainMessage(LOGIN_FAILURE, "服务器出了点小故障..").sendToTarget();
									}
								}

								@Override
								public void onFailure(Call call, IOException e) {
									Log.d("E行宝", "IOException====" + e.toString());
									handler.obtainMessage(LOGIN_FAILURE, "服务器出了点小故障..").sendToTarget();
								}
							});
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 登陆失败
			case LOGIN_FAILURE:
				// msg.obj overrides the default wrong-credentials text when a caller passes one,
				// as the network and parse failure paths do.
				MyToast.makeText(msg.obj != null ? (String) msg.obj : "登录失败，请确认账号与密码是否正确");
				break;

			default:
				break;
			}
		}
	};
	private UserInfoJson userInfoJson;
	private CheckBox box;
	private final int RESPONSE = 0;
	private String errorMessage;

	private void saveData() {
		// Requires userInfoJson with data and data.user filled, which holds only on the success
		// path that calls this.
		UserInfoJson.data data = userInfoJson.data;
		UserInfoJson.data.user user = data.user;
		CacheUtils.saveAccount(user.phone, user.name);
		CacheUtils.saveAuthorizationId(data.authorizationId);
		CacheUtils.saveAge(user.age);
		CacheUtils.saveCreadTime(user.createTime);
		CacheUtils.saveId(user.id);
		CacheUtils.saveGender(user.gender);
		CacheUtils.saveAvatar(user.avatar);
	}

	private void initShareprefrence() {
		// getString returns "" when no phone is cached, so the field is then set to empty text.
		String string = CacheUtils.getPreferences().getString("phoneNum", "");
		if (string != null) {
			edPhone.setText(string);
		}
	}

	public static void cleanSharedPreference(Context context) { // 删除shared
																// prefs目录下全部文件
		String path = "/data/data/" + context.getPackageName()
				+ "/shared_prefs";
		deleteFilesByDirectory(new File(path));
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Registration returns RESULT_OK with the new number under "phone", which replaces
		// whatever is in the field.
		case Activity.RESULT_OK:
			String stringExtra = data.getStringExtra("phone");
			edPhone.setText(stringExtra);
			break;

		default:
			break;
		}

	}

	private long exit_Time = 0;

	// 点击两次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// A second Back press within 2000 ms of the toast finishes the activity and ends the
		// process; otherwise the time is recorded and the toast is shown.
		if (System.currentTimeMillis() - exit_Time > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exit_Time = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so a saved phone overrides the value prefilled from the cache.
		String userphone = savedInstanceState.getString("phone");
		edPhone.setText(userphone);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("phone", edPhone.getText().toString().trim());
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
