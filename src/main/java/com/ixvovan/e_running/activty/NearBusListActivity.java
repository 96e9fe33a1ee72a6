/*
 * Lists the bus stops near the user with their distance and the lines serving each. initData runs
 * a keyword POI search within 5000 metres of the cached coordinates in the cached city.
 * onPoiSearched stores stop names and distances in index-aligned lists, then searchStationLines
 * starts one station query per name and reserves an empty slot for each. Every
 * onBusStationSearched reply fills the slots whose name matches its query and counts itself. When
 * every reply is in, each name is joined to its lines with "aa" and handed to the adapter, which
 * splits them again for each row.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.MyToast;
import com.ixvovan.e_running.view.HeadView;

import java.util.ArrayList;
import java.util.List;

public class NearBusListActivity extends Activity implements PoiSearch.OnPoiSearchListener, BusStationSearch.OnBusStationSearchListener {
	private ListView mListView;
	private HeadView mHeadView;
	private Intent intent;
	private String extra;
	private ArrayList<String> mStationNames = new ArrayList<>();
	private ArrayList<String> mDisList = new ArrayList<>();
	/**
	 * Holds one entry per stop name, at the same index, each a semicolon-separated line list or ""
	 * when nothing was found.
	 */
	public ArrayList<String> stationLines = new ArrayList<>();
	private List<BusStationItem> busStations;
	private String lineNames;
	private ArrayList<PoiItem> pois;
	private PoiItem poiItem;
	private String title;
	private ArrayList<String> mAllDatas = new ArrayList<>();
	private MyBusAdapter mAdapter;
	/**
	 * Counts station-query replies, successful or not, so the list is built only after all of them
	 * have returned.
	 */
	private int searched;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nearby);
		initData();
		initView();
	}

	private void initView() {
		intent = getIntent();
		extra = intent.getStringExtra("nearbus");
		mHeadView = (HeadView) findViewById(R.id.nearbus_headview);
		mListView = (ListView) findViewById(R.id.lv_nearby);
		mHeadView.setTitle(extra + "的搜索结果");
		mAdapter = new MyBusAdapter();
		mListView.setAdapter(mAdapter);
		mHeadView.setLeftBtn(-1, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	private void initData() {
	//关键字搜索
		PoiSearch.Query query = new PoiSearch.Query("bus", "公交", CacheUtils.getString("city"));
		query.setCityLimit(true);
		PoiSearch poiSearch = new PoiSearch(BaseAppcation.getContext(), query);
		// Both coordinates default to 0 when no location is cached, so the search is then centred
		// on 0,0.
		LatLonPoint lp = new LatLonPoint(CacheUtils.getPreferences().getFloat("latitude",0f), 
				CacheUtils.getPreferences().getFloat("longitude",0f)
				);
		poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
		}

	@Override
	public void onPoiItemSearched(PoiItem item, int code) {}


	//关键字搜索监听事件
	@Override
	public void onPoiSearched(PoiResult result, int code) {
		// With any other code no names are stored, searchStationLines starts no queries, no
		// station reply ever arrives, and the list stays empty.
		if (code == 1000) {
			pois = result.getPois();
			for (int i = 0; i < pois.size(); i++) {
				mStationNames.add(pois.get(i).getTitle()); 
				// The distance is kept as text at the same index as its name, and getView reads it
				// by row position.
				mDisList.add((pois.get(i).getDistance()+"").trim());
			}
		}
		
		MyToast.Log(""+mStationNames);
		
		searchStationLines(mStationNames);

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
			
			
		//根据公交站名搜索公交
		public void searchStationLines(ArrayList<String> busStation) {
			for (int i = 0; i < busStation.size(); i++) {
				String title = busStation.get(i);
				// Each query uses the stop's POI title as its search text, so the reply can later
				// be matched back to that name through getQuery().getQueryString().
				BusStationQuery query = new BusStationQuery(title, CacheUtils.getString("city"));
				BusStationSearch stationSearch = new BusStationSearch(BaseAppcation.getContext(), query);
				stationSearch.searchBusStationAsyn();
				stationSearch.setOnBusStationSearchListener(this);
				busStations = null;
				//先占位，查询返回后按站名填入线路(查询失败的站点没有线路)
				stationLines.add("");
			}
		}

		@Override
		public void onBusStationSearched(BusStationResult busStationResult, int code) {
			// When a query fails, its slot keeps the "" placeholder but the reply is still counted
			// below.
			if (code == 1000) {
				busStations = busStationResult.getBusStations();
				 MyToast.Log("这是busStations" + busStations.size());
				//初始化线路名称
				lineNames = "";
				//遍历结果集(刚才搜索的公交站点)
				for (int i = 0; i < busStations.size(); i++) {
						//取出公交站点的线路
						List<BusLineItem> busLineItems = busStations.get(i).getBusLineItems();
						//循环刚才取出的公交站点的线路
						for (int j = 0; j < busLineItems.size(); j++) {
							//将线路用分号隔开
							lineNames = lineNames + busLineItems.get(j).getBusLineName().replaceAll("\\(.*?\\)|\\{.*?}|\\[.*?]|（.*?）", "") + ";";
						}
				}
					
				//查询返回的先后不定，线路放到所查站名的位置
				for (int i = 0; i < mStationNames.size(); i++) {
					// Every slot with an equal name is filled, so for stops ["A","B","A"] either
					// reply for "A" writes slots 0 and 2.
					if (mStationNames.get(i).equals(busStationResult.getQuery().getQueryString())) {
						stationLines.set(i, lineNames);
					}
				}
			}
			//每个查询返回(成功或失败)都计数
			if (++searched == mStationNames.size()) {
					for (int i = 0; i < mStationNames.size(); i++) {
						// For example, "Stop" with lines "1路;2路;" becomes "Stopaa1路;2路;"; brackets
						// were stripped above, so "1路(东站-西站)" was stored as "1路".
						mAllDatas.add(mStationNames.get(i)+"aa"+stationLines.get(i));
					}
					// setDatas appends, and this branch runs once because searched only climbs
					// past the size.
					mAdapter.setDatas(mAllDatas);
					MyToast.Log("这是公交站点跟线路==="+mAllDatas);
					
			}
			
		
		}

		public class MyBusAdapter extends BaseAdapter{
			private ArrayList<String> mData = new ArrayList<>();
			private ArrayList<String> mLine = new ArrayList<>();
			private TextView tvBusName;
			private TextView tvDis;
			private TextView tvBuStation;

			/**
			 * Rows are appended to whatever the adapter already holds, then the list is told to
			 * redraw.
			 */
			public void setDatas(ArrayList<String> datas) {
				this.mData.addAll(datas);
				notifyDataSetChanged();
			}
			
			@Override
			public int getCount() {
				
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				
				return mData.get(position);
			}

			@Override
			public long getItemId(int position) {
				
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(BaseAppcation.getContext(), R.layout.nearby_list_item, null);
				}
				tvBusName = (TextView) convertView.findViewById(R.id.tv_bus_name);
				tvDis = (TextView) convertView.findViewById(R.id.tv_dis);
				tvBuStation = (TextView) convertView.findViewById(R.id.tv_bus_station);
				
				// Limit -1 keeps trailing empty strings, so a stop with no lines, "Xaa", splits to
				// ["X", ""] and str[1] is always there.
				String[] str = mData.get(position).split("aa", -1);
				tvBusName.setText( str[0]);
				MyToast.Log(mDisList.size() + "这是距离的大小");
				// Row positions line up with mDisList because mAllDatas was built in the same
				// order as mStationNames.
				tvDis.setText("距离你" + mDisList.get(position) + "米");
				tvBuStation.setText(str[1]);
				
				return convertView;
			}
			
		
	}
}
