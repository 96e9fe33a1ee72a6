/*
 * Runs a three-page introduction pager with previous and next buttons and dot indicators, then
 * leaves for the home screen or the login entry. GuidePagerAdapter serves fragments from a list
 * that onCreate fills before the adapter is attached. The page-change listener relabels the
 * buttons on every selected page. onCreate sets the labels for the first page itself. The next
 * button advances until the last page, where enterApp chooses the destination and finishes this
 * activity.
 */
package com.ixvovan.e_running.ui.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.home.HomeNavigator;
import com.ixvovan.e_running.ui.launcher.weiget.NavigationPointsView;
import com.ixvovan.e_running.ui.login.PrepareLoginActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ViewPager pager;
    private TextView previousButton;
    private TextView nextButton;
    private GuidePagerAdapter adapter;
    /**
     * Labels loaded once in onCreate; showNextText compares the button against nextText.
     */
    private CharSequence previousText;
    private CharSequence nextText;
    private CharSequence doneText;
    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The last index is count - 1, so with three pages position 2 turns the next
                    // button into the done button.
                    if (position == adapter.getCount() - 1) {
                        showDoneText();
                    } else {
                        showNextText();
                    }
                    // Only page 0 has nothing before it, so it alone disables the previous button.
                    if (position > 0) {
                        enablePrevious();
                    } else {
                        disablePrevious();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        pager = findViewById(R.id.vp_guide);
        NavigationPointsView pointsIndicators = findViewById(R.id.npv_guide);
        previousButton = findViewById(R.id.tv_previous);
        nextButton = findViewById(R.id.tv_next);
        adapter = new GuidePagerAdapter(getSupportFragmentManager());

        // The order of these addFragment calls is the page order; all of them must happen before
        // setAdapter, which reads getCount.
        adapter.addFragment(GuidePageFragment.newInstance(
                null, null, 0, R.drawable.img_guide_1));
        adapter.addFragment(GuidePageTwoFragment.newInstance(
                null, null, 0, R.drawable.img_guide_2));
        adapter.addFragment(GuidePageThreeFragment.newInstance(
                null, null, 0, R.drawable.img_guide_3));

        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(adapter);
        pointsIndicators.setupWithViewPager(pager);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disablePrevious keeps this from being reached on page 0, so the index never goes
                // below 0 from a click.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = pager.getCurrentItem();
                // With three pages, on page 1 the check 1 < 2 moves to page 2; on page 2 the check
                // fails and enterApp runs.
                if (currentItem< adapter.getCount() - 1) {
                    pager.setCurrentItem(++currentItem);
                } else {
                    enterApp();
                }

            }
        });

        previousText = getText(R.string.previous);
        nextText = getText(R.string.next);
        doneText = getText(R.string.done);

        // Sets the starting state directly, because the pager opens on page 0 without calling
        // onPageSelected; a single page shows the done text at once.
        if (adapter.getCount() > 1) {
            showNextText();
        } else {
            showDoneText();
        }
        disablePrevious();
    }

    private void enterApp() {
        // Logged-in users go straight home, others go to the login entry; finish then removes the
        // guide so back cannot return to it.
        if (UserSession.isLoggedIn()) {
            new HomeNavigator(this).start();
        } else {
            startActivity(new Intent(getApplicationContext(), PrepareLoginActivity.class));
        }
        finish();
    }

    private void enablePrevious() {
        // Rewrites the label only when the button was disabled, that is when leaving page 0, not
        // on every page change.
        if (!previousButton.isEnabled()) {
            previousButton.setText(previousText);
            previousButton.setEnabled(true);
        }
    }

    private void disablePrevious() {
        previousButton.setText(null);
        previousButton.setEnabled(false);
    }

    private void showNextText() {
        // Skips setText when the label already equals nextText.
        if (!nextText.equals(nextButton.getText())) {
            nextButton.setText(R.string.next);
        }
    }

    private void showDoneText() {
        // Runs unconditionally, because it is only called for the last page or a single page.
        nextButton.setText(doneText);
    }

    @Override
    public void onBackPressed() {}

    /**
     * Adds no behaviour; it only gives the second page its own class.
     */
    public static class GuidePageTwoFragment extends GuidePageFragment {
    }

    public static class GuidePageThreeFragment extends GuidePageFragment {
    }

    /**
     * getItem returns the instances stored in the list instead of building new ones, so each page
     * fragment is created once in onCreate.
     */
    private static class GuidePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        private GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to size - 1, matching getCount.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
    }
}
