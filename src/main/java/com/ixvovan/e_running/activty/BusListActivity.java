/*
 * Shows the bus lines whose names match the text in the "busName" intent extra, and hands the
 * chosen line on to the map screen. initData starts an asynchronous AMap bus-line search for the
 * city code stored in CacheUtils. onBusLineSearched keeps the returned lines in busLines,
 * getBusInfo copies their names into lineNames in the same order, and MyAdapter shows those names.
 * Because both lists share indexes, a tapped row position picks the matching BusLineItem, which is
 * posted as a sticky EventBus BusMessage before GDMapActivity starts.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineQuery.SearchType;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusLineSearch.OnBusLineSearchListener;
import com.amap.api.services.busline.BusStationItem;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.msg.BusMessage;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.MyToast;
import com.ixvovan.e_running.view.HeadView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BusListActivity extends Activity implements
		OnBusLineSearchListener {

	private TextView tvNoData;
	private ListView mListView;
	private HeadView mHeadView;
	private String extra;
	private BusLineSearch busLineSearch;
	private BusLineItem busLineItem;
	private String busline;
	/**
	 * Lines from the latest successful search; stays null until onBusLineSearched receives rcode
	 * 1000 with a non-null result.
	 */
	private List<BusLineItem> busLines;
	private List<BusStationItem> busStations;
	private String busLineName;
	/**
	 * Built by getBusInfo and index-aligned with busLines, so one list position identifies both
	 * the shown name and the line item.
	 */
	private ArrayList<String> lineNames = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bus_list);
		initView();
		initData();

	}

	private void initData() {
		extra = getIntent().getStringExtra("busName");
		mHeadView.setTitle(extra+"的搜索结果");
		mHeadView.setLeftBtn(-1, null, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The query searches by line name inside the city whose code was stored under "cityCode",
		// and results arrive in onBusLineSearched.
		busLineSearch = new BusLineSearch(this, new BusLineQuery(extra,
				SearchType.BY_LINE_NAME, CacheUtils.getString("cityCode")));
		busLineSearch.searchBusLineAsyn();
		busLineSearch.setOnBusLineSearchListener(this);

	}

	private void initView() {
		mHeadView = (HeadView) findViewById(R.id.buslist_headview);
		mListView = (ListView) findViewById(R.id.lv_buslist);
		tvNoData = (TextView)findViewById(R.id.tv_nodata);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BaseAppcation.getContext(),GDMapActivity.class);
				// Sticky posting keeps the message in EventBus after it is delivered, so
				// GDMapActivity can still receive it if it registers after this call.
				EventBus.getDefault().postSticky(
						new BusMessage(busLines.get(position)));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The screen is finished on every stop, so pressing back from GDMapActivity does not
		// return to this list.
		finish();
	}

	/**
	 * 获取公交车信息
	 */
	public void getBusInfo() {
		// An empty result only reveals the no-data text; the loop below then builds an empty
		// lineNames, and the adapter shows no rows.
		if (busLines.size() == 0) {
			tvNoData.setVisibility(View.VISIBLE);
		}
		lineNames = new ArrayList<String>();
		for (int i = 0; i < busLines.size(); i++) {
			lineNames.add(busLines.get(i).getBusLineName());
		}
	}
	@Override
	public void onBusLineSearched(BusLineResult result, int rcode) {
		// Only rcode 1000 is handled as a finished search; any other code shows the no-data text.
		// A null result with rcode 1000 changes nothing on screen.
		if (rcode == 1000) {
			if (result != null) {
				busLines = result.getBusLines();
				MyToast.Log(busLines.size()+"size");
				getBusInfo();
				mListView.setAdapter(new MyAdapter());
			}
		} else {
			tvNoData.setVisibility(View.VISIBLE);
		}

	}

	public class MyAdapter extends BaseAdapter {
		private TextView tv;

		@Override
		public int getCount() {
			return lineNames.size();
		}

		@Override
		public Object getItem(int position) {
			return lineNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler picks the line by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(BaseAppcation.getContext(),
						R.layout.bus_list_item, null);
			}
			tv = (TextView) convertView.findViewById(R.id.station_list);
			tv.setText(lineNames.get(position));

			return convertView;
		}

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
