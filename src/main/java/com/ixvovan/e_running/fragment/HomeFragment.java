/*
 * Builds the home screen as three swipeable pages, find, code and user, held in mData at indexes
 * 0, 1 and 2 and switched by a RadioGroup. initView inflates the layout and finds the group and
 * pager; initData, which needs those views, then creates the pages, attaches an adapter that
 * serves them from mData, and wires the listeners. A page's data is loaded by calling its initData
 * when it becomes selected, and the first page is loaded straight away.
 */
package com.ixvovan.e_running.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseFragment;
import com.ixvovan.e_running.pager.CodePager;
import com.ixvovan.e_running.pager.FindPager;
import com.ixvovan.e_running.pager.UserPager;
import com.ixvovan.e_running.view.HomeViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private HomeViewPager mViewPager;
    private List<Fragment> mData;
    private RadioGroup mRadioGroup;
    private FindPager findPager;
    private CodePager codePager;
    private UserPager userPager;


    public HomeViewPager getmViewPager() {
        return mViewPager;
    }
    public List<Fragment> getmData(){
        return mData;
    }

    public FindPager getFindPager(){
        return findPager;
    }

    public CodePager getCodePager(){
        return codePager;
    }

    public UserPager getUserPager(){
        return userPager;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.fragment_home, null);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_home);
        mViewPager = (HomeViewPager) view.findViewById(R.id.vp_home);
        return view;
    }

    @Override
    public void initData() {
        //获取三个展示页面的数据
        initPagerData();
        // initPagerData must already have filled mData, since the adapter's getItem and getCount
        // read it.
        mViewPager.setAdapter(new HomeAdapter(getFragmentManager()));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //在每个页面被选中时
                BaseFragment fragment = (BaseFragment) mData.get(position);
                //切换页面 加载数据
                fragment.initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The cases map buttons to mData indexes, so reordering the pages in initPagerData
                // means changing these numbers too.
                switch (checkedId) {
                    case R.id.rb_home_find:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_home_code:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_home_user:
                        mViewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });
        // onPageSelected does not fire for the page shown when the adapter is attached, so the
        // first page's data is loaded here directly.
        BaseFragment baseFragment = (BaseFragment) mData.get(0);
        baseFragment.initData();
    }

    private void initPagerData() {
        mData = new ArrayList<>();

        findPager = new FindPager();
        mData.add(findPager);
        codePager = new CodePager();
        mData.add(codePager);
        userPager = new UserPager();
        mData.add(userPager);
    }

    private class HomeAdapter extends FragmentPagerAdapter {

        public HomeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    }
}
