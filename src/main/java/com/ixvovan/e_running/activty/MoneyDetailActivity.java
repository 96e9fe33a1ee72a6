/*
 * Shows the signed-in user's billing records in a list. initView sets up the header, starts an
 * asynchronous OkHttp GET built by getRequest from the cached user ID and authorization values,
 * then attaches the adapter. The response body is parsed with Gson into a MoneyDetail, and on code
 * 200 its billing list goes to the adapter on the UI thread. A network failure only shows a toast
 * and leaves the list empty.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.bean.MoneyDetail;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.MyToast;
import com.ixvovan.e_running.view.HeadView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class MoneyDetailActivity extends Activity {

    private ListView lv;
    private HeadView headview;
	public MoneyDetail json;
	public List<MoneyDetail.data.billingList> billingList;
	private MyAdapter mMyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.avticity_money_detail);
		initView();
	}

	private void initView() {

		lv = (ListView) findViewById(R.id.lv_money_detail);
		headview = (HeadView) findViewById(R.id.detail_headview);


		headview.setTitle("收支详细");
		headview.setLeftBtn(-1, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The callback reaches the adapter only through runOnUiThread, which cannot run until this
		// UI-thread method returns, so the adapter created below already exists when data arrives.
		getDetail();
		
		if (mMyAdapter == null) {
			 mMyAdapter = new MyAdapter();
		 }
		 
		lv.setAdapter(mMyAdapter);

	}

	private void getDetail(){
		 Request request ;
		 		request = getRequest();
			MyToast.Log(""+request);
			okhttp3.Call call = MyokHttp.getOkhttp().newCall(request);
			call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyToast.makeText("获取收支详细失败，请检查网络");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// This runs on an OkHttp worker thread and reads the whole body into memory at
				// once.
				String result = response.body().string();
				if (result != null) {
					Gson gson = new Gson();
					json = gson.fromJson(result, MoneyDetail.class);
					// Any other code is dropped without a message, so the list just stays empty.
					if (json.code == 200) {
						
						billingList = json.data.billingList;
						// the adapter may only be changed on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMyAdapter.addDatas(billingList);
							}
						});
					}
				}
			}
		});
	}
	
	private Request getRequest() {

		// If nothing is cached, the headers carry ID "0" and an empty authorization value.
		int id = CacheUtils.getPreferences().getInt("ID", 0);
		String ID = String.valueOf(id);
		String authorizationId = CacheUtils.getPreferences().getString("authorizationId", "");
		Request request = new Request.Builder().get()
				.url("https://api.example:8000/ebusApp/api/billing/?category=")
				.addHeader("authorization", authorizationId)
				.addHeader("id", ID)
				.build();
		MyToast.Log(request+"===getDetail");
		return request;

	}

	public class MyAdapter extends BaseAdapter{
		 private TextView log;
		    private TextView logMoney;
		    private TextView logTime;
		private List<MoneyDetail.data.billingList> mDatas = new ArrayList<>();

		/**
		 * New items are appended, not swapped in, so each successful response adds to the rows
		 * already shown.
		 */
		public void addDatas(List<MoneyDetail.data.billingList> data) {
			mDatas.addAll(data);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell items apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as it is, but its three TextViews are looked up again on
			// each call and refilled from the item at this position.
			if (convertView == null) {
				convertView = View.inflate(BaseAppcation.getContext(), R.layout.detial_list_item, null);
			}
			log = (TextView) convertView.findViewById(R.id.tv_log);
			logMoney = (TextView) convertView.findViewById(R.id.tv_log_money);
			logTime = (TextView) convertView.findViewById(R.id.tv_log_time);
			log.setText(mDatas.get(position).remark);
			logMoney.setText(" 支出:  " + mDatas.get(position).cost);
			logTime.setText(mDatas.get(position).createTime);

			return convertView;
		}
	}

	
}
