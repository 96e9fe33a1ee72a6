/*
 * Backs a ViewPager with fragments and titles kept in two parallel lists that addPage extends
 * together, so one position indexes both.
 */
package com.ixvovan.e_running.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's tabs: each page with its title, in the order added.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the instances passed to addPage; getItem returns these rather than creating new ones.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(Fragment fragment, String title) {
        pages.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
