/*
 * Home screen shown after login: it puts a HomeFragment into flt_home, registers a JPush alias
 * (the stored user ID) and tags (platform and app version), and polls two endpoints every 10
 * seconds on a Timer thread. The credential poll posts the returned payment code as a CodeMessage
 * on EventBus, and the balance poll writes the balance to CacheUtils. OkHttp callbacks run off the
 * main thread, so toasts, the re-login dialog and the JPush call go through the handler.
 * getUserInfo fetches account data, caches it and posts it on EventBus as well. The receiver is
 * registered in onStart and unregistered in onStop, and the timer is cancelled in onDestroy.
 */
package com.ixvovan.e_running.activty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.bean.Mymoney;
import com.ixvovan.e_running.bean.PayCode;
import com.ixvovan.e_running.bean.RegisterJson;
import com.ixvovan.e_running.bean.UserJson;
import com.ixvovan.e_running.fragment.HomeFragment;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.msg.CodeMessage;
import com.ixvovan.e_running.reciver.MyBroadCastReceiver;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.ExampleUtil;
import com.ixvovan.e_running.util.MyToast;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 首页
 * 
 */
public class HomeActivity extends FragmentActivity {
	private String platform;
	private String myAlias;
	private String version;
	private HomeFragment fragment;
	private UserJson json;
	private UserJson.data data;
	private Set<String> tagSet;
	private MyBroadCastReceiver receiver;
	public OkHttpClient clinet;
	private FragmentManager supportFragmentManager;
	private IntentFilter timerFilter;
	public static final int DOWN_BACK = 0;
	public static final int LOGOUT_SUCCESS = 2;
	public static final int MODIFY_USER_INFO = 3;
	public static final int YOUR_NO_MONEY = 4;
	public static final int TIMEOUT = 5;
	public static final int SETALAIS = 6;
	public static final int PLATFORM_AND_VERSION_TAG = 7;
	public static final int GO_RUN = 8;
	private Timer timer;
	private TimerTask task;

	public HomeActivity getHomeActivity() {
		return this;
	}

	/**
	 * The handler field is created when the instance is built, so the lazy branch only runs if
	 * something later sets it to null.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		clinet = MyokHttp.getOkhttp();
		setContentView(R.layout.activity_old_home);
		// Must run before any polling result needs it: getAllTag fills tagSet before setAlias
		// queues SETALAIS, so the handler reads a tagSet that is already built.
		setTagsAndAlias();
		getMoney();
		getCode();
		// LoginActivity sets is_first_login to true, and reaching this screen clears it again.
		resetFirstLogin();
		initFragment();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				getCode();
				getMoney();
			}
		};
		// The first run has no delay, so together with the direct calls above each request goes
		// out twice at start, then once every 10 000 ms.
		timer.scheduleAtFixedRate(task, 0, 10 * 1000);
	}

	// 设置推送标签和别名
	public void setTagsAndAlias() {
		getAllTag();
		setAlias();
	}

	// 重置首次登录标记
	private void resetFirstLogin() {
		boolean login = CacheUtils.getBoolean("is_first_login");
		if (login == true) {
			CacheUtils.setBoolean("is_first_login", false);
		}
	}

	/** 初始化fragment **/
	private void initFragment() {
		fragment = new HomeFragment();
		supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = supportFragmentManager.beginTransaction();
		ft.replace(R.id.flt_home, fragment, "HOME");
		ft.commit();
	}
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_BACK:
				finish();
				break;
			case LOGOUT_SUCCESS:
				MyToast.makeText("注销登录成功");
				break;
			case YOUR_NO_MONEY:
				MyToast.makeText("你的账户余额不足");
				break;
			// TimerTask.cancel() returns true only the first time it stops a scheduled task, so
			// later TIMEOUT messages break here: the dialog shows at most once and polling stops.
			// The Timer thread itself lives until onDestroy.
			case TIMEOUT:
				// 被踢下线提醒：只提醒一次，并停止轮询
				if (!task.cancel()) {
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeActivity.this);
				builder.setTitle("登录已过期");
				builder.setMessage("账号已在其他地方登录,请重新登录");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(
										BaseAppcation
												.getContext(),
										LoginActivity.class);
								startActivity(intent);
							}
						});
				builder.show();
				break;
			// Only queued by setAlias and by the alias callback's retry; msg.obj carries the alias
			// string.
			case SETALAIS:
				JPushInterface.setAliasAndTags(
						getApplicationContext(),
						(String) msg.obj, tagSet,
						mAliasCallback);
				break;
			case GO_RUN:
				MyToast.makeText("扫码成功, 您已上车");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		 registerReciver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyToast.Log("onstop====停止了");
		unregisterReceiver(receiver);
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

	/**
	 * Runs both from onCreate and from the timer thread, so everything in the callback reaches the
	 * UI only through the handler or EventBus.
	 */
	public void getCode() {
		MyToast.Log("reciver---进来？");
		final Request request = new Request.Builder()
				.get()
				.url("https://server.example:8000/ebusApp/api/credential/?flag=1")
				.addHeader(
						"authorization",
						CacheUtils.getPreferences().getString(
								"authorizationId", "")).build();
		MyToast.Log(request.toString());
		clinet.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String string = response.body().string();
				MyToast.Log(string.toString());
				Gson gson = new Gson();
				// The same body is parsed twice: PayCode supplies data.code, and RegisterJson
				// supplies code, message and success.
				final PayCode paycode = gson.fromJson(string, PayCode.class);
				final RegisterJson request = gson.fromJson(string,
						RegisterJson.class);
				
				// Only the exact pair of code 401 and this message counts as being signed out
				// elsewhere; any other 401 triggers nothing here.
				if(request.code==401&&request.message.equals("没有登录,或登录已超时")){
					handler.obtainMessage(TIMEOUT).sendToTarget();
				}
				if (request.message.equals("你的账户已欠费")) {
					handler.obtainMessage(YOUR_NO_MONEY).sendToTarget();
				}
				if (request.success) {
					EventBus.getDefault().post(new CodeMessage(paycode.data.code));
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				MyToast.Log("服务器出了点小故障..");
			}
		});
	}
	private void getMoney() {
		// A missing ID is sent as "0" in the id header.
		int id = CacheUtils.getPreferences().getInt("ID", 0);
		Request req = new Request.Builder().get()
				.url("https://server.example:8000/ebusApp/api/account/?account=")
				.addHeader("authorization",CacheUtils.getPreferences().getString("authorizationId", ""))
				.addHeader("id", String.valueOf(id)).build();
		MyToast.Log(req + "===getmoney");
		MyokHttp.getOkhttp().newCall(req).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
				Gson gson = new Gson();
				Mymoney fromJson = gson.fromJson(string, Mymoney.class);
				if (fromJson.success) {
					Mymoney.data data = fromJson.data;
					float balance = data.balance;
					// Stored as the float's string form, e.g. a balance of 12.5 is saved as
					// "12.5"; when success is false the cached value is left unchanged.
					CacheUtils.saveMoney(String.valueOf(balance));
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	}


	private void setAlias() {
		// The alias is the numeric user ID as text, e.g. 1024 becomes "1024", or "0" when no ID is
		// cached.
		int userId = CacheUtils.getPreferences().getInt("ID", 0);
		myAlias = String.valueOf(userId);
		if (TextUtils.isEmpty(myAlias)) {
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(myAlias)) {
			// An alias that fails validation is shown to the user as a toast and is not
			// registered.
			Toast.makeText(this, myAlias, Toast.LENGTH_SHORT).show();
			return;
		}
		// The JPush call is routed through the handler so that it runs on the main thread, the
		// same path the timeout retry below uses.
		handler.sendMessage(handler.obtainMessage(SETALAIS, myAlias));
	}

	/**
	 * Receives the JPush outcome. Code 6002 queues SETALAIS again after 60 000 ms with the same
	 * alias, and every other non-zero code is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and " + alias + "alias success";
				Log.i("沃去", logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("沃去", logs);
				handler.sendMessageDelayed(handler.obtainMessage(SETALAIS, alias), 1000 * 60);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e("沃去", logs);
			}
		}
	};

	private void getAllTag() {
		ArrayList<String> dataList = new ArrayList<String>();
		// Tags are ["android", version]. If version is empty, the method returns before tagSet is
		// assigned, so tagSet keeps its previous value (null on the first call).
		version = ExampleUtil.GetVersion(BaseAppcation.getContext());
		platform = "android";
		dataList.add(platform);
		dataList.add(version);
		if (TextUtils.isEmpty(version)) {
			return;
		}
		tagSet = new LinkedHashSet<String>();
		for (String sTagItme : dataList) {
			// An invalid item stops the loop and keeps the items added so far, e.g. an invalid
			// version leaves tagSet as {"android"}.
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
	}

	public void getUserInfo() {
		Request request = new Request.Builder()
				.get()
				.url("https://server.example:8000/ebusApp/api/account/")
				.addHeader("Content-Type", "x-www-form-urlencoded")
				.addHeader(
						"authorization",
						CacheUtils.getPreferences().getString(
								"authorizationId", "")).build();
		MyokHttp.getOkhttp().newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
				Gson gson = new Gson();
				// json is assigned on the OkHttp thread; saveData then copies it into the cache
				// before the message is posted, so subscribers see cached and posted data that
				// agree.
				json = gson.fromJson(string, UserJson.class);
				CodeMessage message = new CodeMessage();
				saveData();
				message.setUserInfo(json);
				EventBus.getDefault().post(message);
			}

			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	}

	// 把当前数据保存到缓存中
	private void saveData() {
		// An unparsable or empty response leaves json or json.data null, in which case nothing is
		// written to the cache.
		if (json != null && json.data != null) {
			data = json.data;
			CacheUtils.setString("phoneNum", data.phone);
			CacheUtils.setString("name", data.name);
			CacheUtils.saveId(data.id);
			CacheUtils.saveAge(data.age);
			CacheUtils.saveCode(json.code);
			CacheUtils.saveCreadTime(data.createTime);
			CacheUtils.saveGender(data.gender);
			CacheUtils.setString("avatar", data.avatar);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops future timer runs, including when TIMEOUT never cancelled the task.
		timer.cancel();
		MyToast.Log("onDestroy===销毁了");
		JPushInterface.stopPush(this);
	}

	private long exit_Time = 0;

	// 点击两次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is sent to exit() instead of to the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// exit_Time starts at 0, so the first press always shows the toast. For example, a press
		// at t and a second at t+1500 ms exits; a second press at t+2500 only shows the toast
		// again.
		if (System.currentTimeMillis() - exit_Time > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exit_Time = System.currentTimeMillis();
		} else {
			finish();
			// System.exit also ends the process, the Timer thread included.
			System.exit(0);
		}
	}

	// 广播接收者的注册
	public void registerReciver() {
		if (receiver == null) {
			receiver = new MyBroadCastReceiver();
		}
		if (timerFilter == null) {
			timerFilter = new IntentFilter();
		}
		// The receiver and filter are created once and reused, so each onStart registers the same
		// object that the following onStop unregisters.
		registerReceiver(receiver, timerFilter);
	}
}
