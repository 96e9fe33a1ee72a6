/*
 * Wallet page. The header's back button closes it, its right button opens the money details, and
 * tapping the balance area opens recharge. The balance is read from the cache key "money" in
 * onResume rather than onCreate, so coming back from recharge shows whatever the cache holds at
 * that moment.
 */
package com.ixvovan.e_running.activty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.view.HeadView;

/**
 * 我的钱包：首页缓存的余额，点余额去充值，右上角看收支明细
 */
public class MyWalletActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mywallet);
        HeadView headView = (HeadView) findViewById(R.id.headview_mywallet);
        headView.setTitle("我的钱包");
        headView.setLeftBtn(R.drawable.mywalletback, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setRightBtn(-1, "明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletActivity.this, MoneyDetailActivity.class));
            }
        });
        // The whole R.id.ll area is the tap target for recharge, not only the number.
        findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletActivity.this, RechargeActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tv_money)).setText(CacheUtils.getString("money"));
    }
}
