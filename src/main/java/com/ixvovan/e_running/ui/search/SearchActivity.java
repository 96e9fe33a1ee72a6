/*
 * Sets up the bus search screen: a title bar with back and city buttons, and a pager of two tab
 * pages linked to a tab strip. The city button label follows the current city. It is read once at
 * creation and again whenever a city-switch event arrives on the main thread through EventBus,
 * which is registered in onCreate and unregistered in onDestroy. On first display it chains two
 * one-time tip popups, whose shown flags live in TipStore. On destroy it also closes the search
 * history and news repository instances.
 */
package com.ixvovan.e_running.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.NewsRepository;
import com.ixvovan.e_running.data.SearchHistory;
import com.ixvovan.e_running.event.SwitchCityEvent;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.city.SelectCityActivity;
import com.ixvovan.e_running.util.CityCodeHolder;
import com.ixvovan.e_running.manager.TipStore;
import com.ixvovan.e_running.weiget.TipPopup;
import com.ixvovan.e_running.weiget.TitleBarButton;
import com.ixvovan.e_running.weiget.TitleBarImageButton;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class SearchActivity extends BaseActivity {
    private TitleBarImageButton backButton;
    private TextView titleView;
    private TitleBarButton cityButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        backButton = (TitleBarImageButton) findViewById(R.id.tbib_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        cityButton = (TitleBarButton) findViewById(R.id.tbb_right);
        tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_search);

        titleView.setText(R.string.search_bus);
        // throttleFirst lets through only the first click in each 500 ms window, so a double tap
        // cannot finish the screen or open city selection twice.
        RxView.clicks(backButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
        // Until a location is known, the label shows a "not located" string instead of a city
        // name.
        showCity(CityCodeHolder.isLocated() ? CityCodeHolder.getCityName() : getString(R.string.not_location));
        cityButton.setTextColor(Color.parseColor("#333333"));
        cityButton.setDrawableRight(R.drawable.ic_city_switch_black);
        RxView.clicks(cityButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openCitySelect();
            }
        });

        // Page order sets tab order: transit is tab 0 and line is tab 1. setupWithViewPager takes
        // the tab titles from the adapter.
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());
        adapter.addPage(new TransitFragment(), getString(R.string.transit));
        adapter.addPage(new LineFragment(), getString(R.string.line));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs once the window exists, because a popup needs an attached anchor view. If the bus tip
     * was never shown it starts the chain; otherwise only the line tip is offered.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!TipStore.isBusTipShown()) {
            showBusTip();
        } else if (!TipStore.isLineTipShown()) {
            showLineTip();
        }
    }

    private void showBusTip() {
        // Dismissing the bus tip opens the line tip and only then records the bus tip as shown, so
        // a user who never dismisses it sees it again next time.
        new TipPopup(this).setLayout(R.layout.layout_tip_search_bus).setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showLineTip();
                TipStore.markBusTipShown();
            }
        }).showBelow(tabLayout);
    }

    private void showLineTip() {
        new TipPopup(this).setLayout(R.layout.layout_tip_search_line).setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TipStore.markLineTipShown();
            }
        }).showAt(tabLayout, Gravity.END | Gravity.TOP);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchCityEvent(SwitchCityEvent event) {
        showCity(CityCodeHolder.getCityName());
    }

    /**
     * Trims a trailing 市 from the name, e.g. "X市" becomes "X"; names without it are shown
     * unchanged.
     */
    private void showCity(String city) {
        cityButton.setText(city.endsWith("市") ? city.substring(0, city.lastIndexOf("市")) : city);
    }

    private void openCitySelect() {
        openActivity(SelectCityActivity.class);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops city events from reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        SearchHistory.getInstance(this).close();
        NewsRepository.getInstance(this).close();
        super.onDestroy();
    }
}
