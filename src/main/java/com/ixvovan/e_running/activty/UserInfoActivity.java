/*
 * Shows the signed-in user's profile and lets the user edit name, age and gender or replace the
 * avatar. The fields start from values cached in preferences. A timer then fetches the account
 * from the server every 20 seconds into the json field, and setData copies that into the views
 * when the activity starts. The header's right button turns editing on, and the check button then
 * sends the edits as a form post. Avatar changes go through a picker dialog, base64 encoding and
 * another form post. Network callbacks run off the main thread and report back only by posting
 * codes to handler, which shows the toasts and the dialog on the main thread.
 */
package com.ixvovan.e_running.activty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.bean.RegisterJson;
import com.ixvovan.e_running.bean.UserJson;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.MyToast;
import com.ixvovan.e_running.view.HeadView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UserInfoActivity extends FragmentActivity {
	/**
	 * Message codes handled by handler; background callbacks send these so that toasts and dialogs
	 * are always created on the main thread.
	 */
	public static final int MODIFY_USER_ICON = 0;
	public static final int MODIFY_USER_INFO = 1;
	public static final int MODIFY_USER_INFO_SUCCESS = 2;
	public static final int MODIFY_ICON_ERROR = 3;
	private Button btnCheck;
	private int id;
	private String name;
	private String gender;
	private String phone;
	private int age;
	private String creatTime;
	private String email;
	private EditText userAge;
	private EditText userName;
	private EditText userPhone;
	private EditText userEamil;
	private EditText userGender;
	private EditText userCreatTime;
	private HeadView headView;
	private String token;
	private ImageView userIcon;
	private OkHttpClient client;
	private Timer timer;
	private TimerTask task;
	private UserJson json;
	private UserJson.data data;
	private String avater;
	/**
	 * Cached avatar address used for the first icon load; it is null when nothing is cached.
	 */
	private String avatar;
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so it is bound to the main looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_USER_ICON:
				setUserIcon();
				break;
			case MODIFY_USER_INFO:
				MyToast.makeText("请求修改用户数据失败，网络有延迟");
				break;
			case MODIFY_USER_INFO_SUCCESS:
				MyToast.makeText("修改用户信息成功");
				break;
			case MODIFY_ICON_ERROR:
				MyToast.makeText("修改用户头像失败");
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Set by the header's 修改 button; the check button sends a modify request only while this is
	 * true and clears it first, so one tap sends one request.
	 */
	private boolean editing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info_modify);
		client = MyokHttp.getOkhttp();
		// initView must run first, because initalizeUserInfo and initListener both use the views
		// it looks up.
		initView();
		initalizeUserInfo();
		initListener();
		/*
		 * 每隔20s获取后台的用户数据
		 */
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				getUserInfo();
			}
		};
		// A delay of 0 starts the first fetch at once, and later runs follow every 20000 ms on the
		// timer's own thread, which is why getUserInfo only stores its result and never touches
		// views.
		timer.scheduleAtFixedRate(task, 0, 20000);
	}

	private void initListener() {
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are locked again on every tap, whether or not editing was on.
				setEditTextUnable();
				String modifyName = userName.getText().toString();
				String modifyAge = userAge.getText().toString();
				String modifyGender = userGender.getText().toString();
				// With editing off, the tap only locks the fields and sends nothing.
				if (editing) {
					editing = false;
					MyToast.Log(age+"");
					// 联网修改该用户的信息
					RequestBody body = new FormBody.Builder()
							.add("id", (id+"").trim())
							.add("name", modifyName)
							.add("age", modifyAge)
							.add("gender", modifyGender.equals("男") ? "1" : "2")
							.build();
					// Gender text 男 is sent as 1, and any other text, including the default 未设置,
					// is sent as 2; age is sent as the raw text the user typed.
					Request request = MyokHttp.getRequest(body, MyokHttp.MODIFY);
					client.newCall(request).enqueue(new okhttp3.Callback() {
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							String string = response.body().string();
							MyToast.Log(string);
							Gson gson = new Gson();
							RegisterJson bean = gson.fromJson(string, RegisterJson.class);
							// On success the stored profile is fetched again, a success toast is
							// queued through handler, and the screen closes through goHome.
							if (bean.success) {
								getUserInfo();
								handler.obtainMessage(MODIFY_USER_INFO_SUCCESS).sendToTarget();
								goHome();
							} else {
								handler.obtainMessage(MODIFY_USER_INFO).sendToTarget();
							}
						}
						@Override
						public void onFailure(Call call, IOException e) {
							handler.obtainMessage(MODIFY_USER_INFO).sendToTarget();
						}
					});
				}
			}
		});

		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through handler rather than calling setUserIcon directly, so the dialog
				// opens on a later pass of the main loop.
				handler.obtainMessage(MODIFY_USER_ICON).sendToTarget();
			}
		});
	}

	private void setUserIcon() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示框");
		// Item 0 only shows a notice; item 1 opens the gallery picker with request code 0, and its
		// result arrives in onActivityResult.
		builder.setItems(new String[] { "拍照上传", "本地图库" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:

					MyToast.makeText("拍照功能有待完善");
					break;
				case 1:
					Intent i = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					i.setType("image/*");
					startActivityForResult(i, 0);
				default:
					break;
				}
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result is handled without checking requestCode; the gallery picker is the
		// only activity this class starts for a result.
		if (resultCode == RESULT_OK) {
			// get the image's file location
			Uri selectedImage = data.getData();
			try {
				// 获取图片的路径
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Resolves the content URI to a file path through the media DATA column and reads
				// it from the first row.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				MyToast.Log(picturePath + "图片的地址");
				// 读取图片的输入流，写入字节流，再将字节数组经过base64编码
				File image = new File(picturePath);
				FileInputStream fis = new FileInputStream(image);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024 * 2];
				int len = 0;
				// Copies the file in 2048-byte chunks; for example, a 5000-byte image takes reads
				// of 2048, 2048 and 904 bytes before read returns -1.
				while ((len = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				fis.close();
				byte[] input = baos.toByteArray(); // 获取字节数组
				// Base64.DEFAULT wraps its output into lines, and OkHttp form-encodes the
				// resulting string when it builds the body.
				String imageStr = Base64.encodeToString(input, 0, input.length, Base64.DEFAULT);
				doPostImage(imageStr);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the path lookup, the read or the encoding shows the icon error
				// toast and returns before the preview is changed.
				handler.obtainMessage(MODIFY_ICON_ERROR).sendToTarget();
				return;
			}

			// The preview is drawn from the picked image as soon as the upload is queued, not
			// after the server answers.
			Picasso.with(BaseAppcation.getContext()).load(selectedImage).centerInside().resize(100, 100).into(userIcon);
		}
	}

	/**
	 * Posts the user id and the encoded avatar to the same MODIFY endpoint used for profile edits.
	 * A network failure and a false success flag both end in the icon error toast; success
	 * refreshes the stored profile and shows the success toast.
	 */
	private void doPostImage(String imageStr) {
		RequestBody body = new FormBody.Builder()
				.add("id", (id+"").trim())
				.add("avatar", imageStr)
				.build();
		Request request = MyokHttp.getRequest(body, MyokHttp.MODIFY);
		MyokHttp.getOkhttp().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				MyToast.Log("这是没有请求成功");
				handler.obtainMessage(MODIFY_ICON_ERROR).sendToTarget();
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String string = response.body().string();
				Gson gson = new Gson();
				RegisterJson bean = gson.fromJson(string, RegisterJson.class);
				if (!bean.success) {
					handler.obtainMessage(MODIFY_ICON_ERROR).sendToTarget();
				} else if (bean.success) {
					getUserInfo();
					handler.obtainMessage(MODIFY_USER_INFO_SUCCESS).sendToTarget();
				}
			}
		});
	}

	/**
	 * Fills the fields from SharedPreferences, using these defaults: id 0, age 18, gender 未设置, and
	 * empty strings for the other text fields.
	 */
	private void initalizeUserInfo() {
		/*
		 * 从缓存中读取用户信息
		 */
		id = CacheUtils.getPreferences().getInt("ID", 0);
		name = CacheUtils.getPreferences().getString("name", "");
		phone = CacheUtils.getPreferences().getString("phoneNum", "");
		age = CacheUtils.getPreferences().getInt("age", 18);
		gender = CacheUtils.getPreferences().getString("gender", "未设置");
		creatTime = CacheUtils.getPreferences().getString("createTime", "");
		avater = CacheUtils.getPreferences().getString("url", "");
		token = CacheUtils.getPreferences().getString("authorizationId", "");
		avatar = CacheUtils.getPreferences().getString("avatar", null);
		userName.setText(name);
		userPhone.setText(phone);
		userAge.setText(age + "");
		userCreatTime.setText(creatTime);
		userGender.setText(gender);
		Picasso.with(BaseAppcation.getContext()).load(avatar)
		.centerInside().resize(100, 100).into(userIcon);
	}

	private void initView() {
		headView = (HeadView) findViewById(R.id.user_info_head);
		userAge = (EditText) findViewById(R.id.userinfo_modify_age);
		userName = (EditText) findViewById(R.id.userinfo_modify_name);
		userPhone = (EditText) findViewById(R.id.userinfo_modify_phone);
		userEamil = (EditText) findViewById(R.id.useinfo_email);
		userGender = (EditText) findViewById(R.id.userinfo_modify_gender);
		userCreatTime = (EditText) findViewById(R.id.userinfo_modify_creattime);
		btnCheck = (Button) findViewById(R.id.btn_modify_check);
		userGender = (EditText) findViewById(R.id.userinfo_modify_gender);
		userIcon = (ImageView) findViewById(R.id.iv_phone_icon);
		headView.setTitle("个人信息");
		// The header's back arrow leaves through goHome instead of simply finishing.
		headView.setLeftBtn(R.drawable.mywalletback, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		headView.setRightBtn(0, "修改", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyToast.Log("点击了 修改 按钮 ");
				// Unlocks name, age and gender; the check button locks them again.
				setEditTextEnable();
				editing = true;
			}
		});
	}

	/**
	 * EditText 可用
	 */
	protected void setEditTextEnable() {
		userName.setEnabled(true);
		// Puts the cursor at the end of the existing name.
		userName.setSelection(userName.getText().length());
		userAge.setEnabled(true);
		userGender.setEnabled(true);
	}

	/**
	 * Starts HomeActivity from the application context and finishes this activity. The back key,
	 * the header's left button and a successful edit all use it.
	 */
	private void goHome() {
		Intent intent = new Intent();
		intent.setClass(BaseAppcation.getContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}

	public void setEditTextUnable() {
		userGender.setEnabled(false);
		userAge.setEnabled(false);
		userName.setEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Applies whatever profile the timer has fetched so far each time the activity becomes
		// visible.
		setData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the 20-second refresh; a cancelled java.util.Timer cannot take new tasks, and only
		// onCreate creates one.
		timer.cancel();
	}

	private void setData() {
		// Only getUserInfo's callback writes json, so nothing changes until a fetch has finished.
		// Only age, name and a non-empty avatar address are applied.
		if (json != null && json.data != null) {
			String mname = json.data.name;
			int age = json.data.age;
			String mavatar = json.data.avatar;
			if (mavatar != null && !mavatar.equals("")) {
				Picasso.with(BaseAppcation.getContext()).load(mavatar)
				.centerInside().resize(100, 100).into(userIcon);
			}
			userAge.setText(age + "");
			userName.setText(mname);
		}
	}

	/**
	 * Sends a GET with the cached authorization id as a header and stores the parsed UserJson in
	 * json. It runs from the timer thread and from OkHttp callbacks, updates no views and ignores
	 * failures.
	 */
	public void getUserInfo() {
		Request request = new Request.Builder().get()
			.url("https://dev.ebus.example:8000/ebusApp/api/account/")
			.addHeader("Content-Type", "x-www-form-urlencoded")
			.addHeader("authorization", CacheUtils.getPreferences().getString("authorizationId", ""))
			.build();
		MyToast.Log(request.toString());
		MyokHttp.getOkhttp().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
				Gson gson = new Gson();
				json = gson.fromJson(string, UserJson.class);
			}
			@Override
			public void onFailure(Call call, IOException e) {}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens HomeActivity instead of just closing; all keys report false, meaning not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome();
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// JPush is told about each pause and resume so that it follows this activity's lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
