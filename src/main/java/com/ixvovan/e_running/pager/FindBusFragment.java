/*
 * Tracks the device location while the fragment is started and shares it in two ways. Each
 * successful fix is saved to the cache and schedules an upload to the GPS endpoint on a timer
 * thread. onStart builds and starts a repeating location client, onStop stops both the updates and
 * the upload timer, and onDestroy releases the client. The view also sends a typed bus name to a
 * bus list screen and the nearby label to a nearby-bus screen.
 */
package com.ixvovan.e_running.pager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.activty.BusListActivity;
import com.ixvovan.e_running.activty.NearBusListActivity;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.base.BaseFragment;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.MyToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * startLocation registers this object as the client's listener, so onLocationChanged runs for each
 * fix.
 */
public class FindBusFragment extends BaseFragment implements AMapLocationListener, PoiSearch.OnPoiSearchListener {

	private static final int GO_BUS_LIST = 0;
	private double longitude; // 经度
	private double latitude; // 纬度
	private AMapLocationClient aMapLocationClient;
	private AMapLocationClientOption aMapLocationClientOption;
	private String format;
	/**
	 * Written on each fix and read later by the timer task, so an upload sends the values of the
	 * latest fix.
	 */
	private float accuracy;
	/**
	 * Each fix cancels the previous timer before creating a new one, so one upload schedule runs
	 * at a time.
	 */
	private Timer timer;
	private TimerTask task;
	private String province;
	private String city;
	private String district;
	private String street;
	private String cityCode;
	private EditText mEditTextSeach;
	private ImageView mImageViewfind;
	private TextView mNearBy;
	private String busName;
	private List<BusLineItem> busLines;
	private BusLineSearch busLineSearch;
	private PoiSearch.Query query;
	private int currentPage;
	private ArrayList<String> busStationOne;
	private ArrayList<String> busStationTwo;
	private ArrayList<ArrayList> All;
	private Activity activity;

	/**
	 * The click handlers start activities through the fragment's host, so an instance made with
	 * the no-argument constructor (as the system recreates it) starts them too.
	 */
	public FindBusFragment(Activity activity) {
		this.activity = activity;
	}

	public FindBusFragment() {
	}

	private void startLocation() {
		// Each start builds a new client; the one of the previous start is released here.
		if (aMapLocationClient != null) {
			aMapLocationClient.onDestroy();
		}
		aMapLocationClient = new AMapLocationClient(BaseAppcation.getContext());
		aMapLocationClient.setLocationListener(this);
		aMapLocationClientOption = new AMapLocationClientOption();
		// The address option supplies the province, city, district, street and city code read in
		// onLocationChanged. A 10000 ms repeating interval asks for a fix about every 10 s, and
		// mock locations are refused.
		aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		aMapLocationClientOption.setNeedAddress(true);
		aMapLocationClientOption.setOnceLocation(false);
		aMapLocationClientOption.setWifiActiveScan(true);
		aMapLocationClientOption.setMockEnable(false);
		aMapLocationClientOption.setInterval(10000);
		aMapLocationClient.setLocationOption(aMapLocationClientOption);
		aMapLocationClient.startLocation();
	}

	@Override
	public View initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_find_bus, null, false);
		mEditTextSeach = (EditText) view.findViewById(R.id.tv_search);
		mImageViewfind = (ImageView) view.findViewById(R.id.iv_find);
		mNearBy = (TextView) view.findViewById(R.id.tv_nearby);
		mNearBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends a fixed label under the key "nearbus" to the nearby list screen.
				intent.putExtra("nearbus", "附近公交");
				intent.setClass(BaseAppcation.getContext(), NearBusListActivity.class);
				startActivity(intent);
			}
		});
		mImageViewfind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitText();
			}

		});
		mEditTextSeach.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				submitText();
				// Any editor action submits, and returning true consumes it.
				return true;
			}

		});
		return view;
	}

	private void submitText() {
		// Trimming first means input made only of spaces is rejected like empty input.
		busName = mEditTextSeach.getText().toString().trim();
		if (busName == null || busName.equals("")) {
			MyToast.makeText("输入结果不能为空");
		} else {
			Intent intent = new Intent();
			intent.putExtra("busName", busName);
			intent.setClass(BaseAppcation.getContext(), BusListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		startLocation();
	}

	@Override
	public void initData() {
		initListener();
	}

	private void initListener() {

	}
	public List<BusLineItem> getBusLines(){
		return busLines;
		
	}


	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A failed fix only logs and toasts; the cache and the current upload timer stay as they
		// were.
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
				// 获取定位类型
				aMapLocation.getLocationType();
				// 获取纬度
				latitude = aMapLocation.getLatitude();
				// 获取经度
				longitude = aMapLocation.getLongitude();
				MyToast.Log("纬度是：" + latitude + ",经度是:" + longitude);
				// 授权ID
				String authorizationId = CacheUtils.getPreferences().getString("authorizationId", null);
				MyToast.Log(authorizationId);
				// 获取精度信息
				accuracy = aMapLocation.getAccuracy();
				// 获取定位时间
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// getTime is in milliseconds; it is formatted in the device's default time zone.
				Date date = new Date(aMapLocation.getTime());
				format = df.format(date);

				MyToast.Log("现在的时间：" + format);
				// 获取定位地址
				aMapLocation.getAddress();
				// 获取定位省信息
				province = aMapLocation.getProvince();
				// 获取定位城市信息
				city = aMapLocation.getCity();
				// 获取定位城区信息
				district = aMapLocation.getDistrict();
				// 获取定位街道信息
				street = aMapLocation.getStreet();
				// 获取街道门牌号信息
				aMapLocation.getStreetNum();
				// 获取城市编码
				cityCode = aMapLocation.getCityCode();
				// 获取地区编码
				aMapLocation.getAdCode();
				// 每次定位只保留一个定时上传任务
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				task = new TimerTask() {

					@Override
					public void run() {
						// The fields are read when the task runs, not when it is scheduled.
						// Accuracy is truncated, so 23.7 becomes "23", and each coordinate gets a
						// trailing "D", so 30.5 becomes "30.5D".
						String strAccuracy = String.valueOf((int) accuracy);
						submitGps(latitude + "D", longitude + "D", strAccuracy);
					}
				};
				// The first run is 5 s after this fix, then every 50 s. With fixes about 10 s
				// apart, the next fix cancels the timer after one run: a fix at 0 s uploads at 5
				// s, and one at 10 s uploads at 15 s.
				timer.scheduleAtFixedRate(task, 5000, 50000);
				saveLocationData();
			} else {
				Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
				Toast.makeText(BaseAppcation.getContext(), "定位失败", Toast.LENGTH_LONG).show();
			}

		}

	}

	public void submitGps(String latitude, String longitude, String accuracy) {
		// addEncoded sends the values as given, without form-encoding them; accuracy goes under
		// the name "deviation".
		FormBody build = new FormBody.Builder().addEncoded("latitude", latitude).addEncoded("longitude", longitude).addEncoded("deviation", accuracy).build();
		Request request = MyokHttp.getRequest(build, MyokHttp.GPS_SUBMIT);
		MyToast.Log(request.toString());
		Call call = MyokHttp.getOkhttp().newCall(request);
		// enqueue runs the call on the client's own threads. Failures are dropped, and string()
		// reads the reply body whole into the log.
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				MyToast.Log(response.body().string() + "GPS提交结果");

			}

		});
	}

	public void saveLocationData() {
		// Stores the last fix under fixed cache keys; apply writes accuracy asynchronously.
		CacheUtils.saveLAL(latitude, longitude);
		CacheUtils.setString("format", format);
		CacheUtils.setString("province", province);
		CacheUtils.setString("city", city);
		CacheUtils.setString("district", district);
		CacheUtils.setString("street", street);
		CacheUtils.setString("cityCode", cityCode);
		CacheUtils.getPreferences().edit().putFloat("accuracy", accuracy).apply();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the updates started in onStart, and the uploads; the next fix after onStart
		// schedules them again.
		aMapLocationClient.stopLocation();
		if (timer != null) {
			timer.cancel();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the client built by the latest startLocation.
		aMapLocationClient.onDestroy();
	}


	@Override
	public void onPoiSearched(PoiResult result, int rCode) {

	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {

	}

}
