package com.ixvovan.e_running.pager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseFragment;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.MyToast;
import com.ixvovan.e_running.view.LinePointLayout;

/**
 * Takes the hosting activity; the no-argument constructor is the one the system recreates it with.
 */
public class SearchLineFragment extends BaseFragment {
	
	private TextView tvStation;
	private String lineFrom;
	private String lineTo;
	private LinePointLayout lpLayout;
	private Activity activity;
	
	public SearchLineFragment(Activity activity) {
		this.activity = activity;
	}

	public SearchLineFragment() {
	}

	public View initView() {
		View view = View.inflate(context, R.layout.find_bus_line, null);
		lpLayout = (LinePointLayout) view.findViewById(R.id.linePoint);
		tvStation = (TextView) view.findViewById(R.id.tv_station);
		tvStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Intent();
			}
		});
		return view;
	}

	public void initData() {
	}

	public void searchRouteResult(int routeType, int mode) {
		// The start and end points are read at each search, as LinePointLayout holds them now.
		lineFrom = lpLayout.getLineFrom();
		lineTo = lpLayout.getLineTo();
		if(lineFrom == null){
			MyToast.makeText("起点未设置,默认使用当前位置");
			// Without a start point the cached coordinates are read. They default to 0 when
			// nothing has been saved.
			CacheUtils.getPreferences().getFloat("latitude", 0);
			CacheUtils.getPreferences().getFloat("longitude", 0);
		}
		if(lineTo == null){
			MyToast.makeText("终点未设置");
		}
	}
}
