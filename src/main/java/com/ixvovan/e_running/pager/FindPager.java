/*
 * Hosts a two-tab page where a radio group swaps the bus finder and the line search fragment in
 * the find_pager container. Both child fragments are created once per view build and reused, so
 * switching back returns the same instance.
 */
package com.ixvovan.e_running.pager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseFragment;

/**
 * 首页内容的Fragment
 */
public class FindPager extends BaseFragment {
	
	private SearchLineFragment searchLineFragment;
	private FindBusFragment findBusFragment;
	private FragmentTransaction beginTransaction;
	private RadioGroup mRadioGroup;
	private FrameLayout mViewPager;
	private View view;
	
	// 初始化界面
	public View initView() {
		viewInit();
		return view;
	}


	private void viewInit() {
		view = View.inflate(context, R.layout.pager_find, null);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		FragmentActivity activity = getActivity();
		initFragment(activity);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked ids other than the two buttons are ignored.
				switch (checkedId) {
				case R.id.rb_bus:
					showBus();
					break;
				case R.id.rb_line:
					showSearch();
					break;
				}
			}

		});
		
	}

	private void initFragment(FragmentActivity activity) {
		// Only the bus finder is added at first, tagged "find"; the search fragment is first
		// attached when its tab is selected.
		findBusFragment = new FindBusFragment(getActivity());
		searchLineFragment = new SearchLineFragment(getActivity());
		FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
		beginTransaction = supportFragmentManager.beginTransaction();
		beginTransaction.add(R.id.find_pager, findBusFragment, "find");
		beginTransaction.commit();

	}

	public void showBus() {
		// replace removes whatever the container holds. commitAllowingStateLoss lets the switch go
		// through even after state is saved, but the change is lost if the activity is later
		// restored.
		getFragmentManager().beginTransaction().replace(R.id.find_pager, findBusFragment, "find").commitAllowingStateLoss();
	}

	public void showSearch() {
		getFragmentManager().beginTransaction().replace(R.id.find_pager, searchLineFragment, "search").commitAllowingStateLoss();
	}

	public void initData() {

	}
}
