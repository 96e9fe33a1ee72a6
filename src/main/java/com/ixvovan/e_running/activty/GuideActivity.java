/*
 * Shows the guide pages in a ViewPager filled by GuideAdapter and leaves the guide once the last
 * page is selected. One second after the final page is reached, it clears the "is_first_use" flag,
 * opens LoginActivity or HomeActivity depending on the "is_first_login" flag, and finishes. The
 * back key is taken over so that the process exits only after a double press.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.adapter.GuideAdapter;
import com.ixvovan.e_running.util.CacheUtils;

public class GuideActivity extends Activity {
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exit_Time = 0;

	private ViewPager mViewPager;
	private GuideAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		mViewPager = (ViewPager) findViewById(R.id.vp_guide);
		// 数据 -- 适配器 -- 控件
		adapter = new GuideAdapter(this);
		mViewPager.setAdapter(adapter);
		// 监听页面的滑动
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			/**
			 * 当页面被滑动的时候回调这个方法
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/**
			 * 当一个页面被选中，执行这个方法
			 */
			@Override
			public void onPageSelected(int position) {
				// Only the last page starts the switch; a new Handler on the main thread delays it
				// by 1000 ms.
				if (position == adapter.getCount() - 1) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// A missing "is_first_login" value counts as true and sends the user
							// to LoginActivity.
							boolean first = CacheUtils.getBoolean(
									"is_first_login", true);
							if (first) {
								Intent intent2 = new Intent();
								CacheUtils.setBoolean("is_first_use", false);
								intent2.setClass(getApplicationContext(),
										LoginActivity.class);
								startActivity(intent2);
								finish();
							} else {
								//如果为之前登录过继续进入
								CacheUtils.setBoolean("is_first_use", false);
								Intent intent = new Intent(
										getApplicationContext(),
										HomeActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}, 1000);

				}
			}

			/**
			 * 当页面的状态发生变化时回调这个方法
			 */
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean falg;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// super is not called for the back key, so the default back handling that would finish
			// the activity does not run.
			falg = false;
		} else {
			falg = super.onKeyDown(keyCode, event);
		}

		return falg;
	}

	public void exit() {
		// For example, a press at 10000 ms after one at 11500 ms is 1500 apart, not over 2000, so
		// finish and System.exit(0) end the process. Presses further apart only show the hint
		// again.
		if ((System.currentTimeMillis() - exit_Time) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exit_Time = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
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
