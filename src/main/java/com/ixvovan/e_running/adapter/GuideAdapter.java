/*
 * Supplies a ViewPager with full-screen image pages, starting with four ImageViews whose
 * backgrounds are the guide_2 to guide_5 drawables, built once in the constructor. Each page's
 * ImageView is also its key object: instantiateItem attaches and returns it, isViewFromObject
 * matches by identity, and destroyItem detaches it.
 */
package com.ixvovan.e_running.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvovan.e_running.R;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends PagerAdapter {

    private List<ImageView> mData = new ArrayList<>();

    public GuideAdapter(Context context) {
        initData(context);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter what the adapter
     * pages over.
     */
    public List<ImageView> getData() {
        return mData;
    }

    public void addItem(ImageView item) {
        mData.add(item);
    }

    /**
     * 初始化引导页图片
     **/
    private void initData(Context context) {
        ImageView imageViewTwo = new ImageView(context);
        imageViewTwo.setBackgroundResource(R.drawable.guide_2);
        mData.add(imageViewTwo);

        ImageView imageViewThree = new ImageView(context);
        imageViewThree.setBackgroundResource(R.drawable.guide_3);
        mData.add(imageViewThree);

        ImageView imageViewFour = new ImageView(context);
        imageViewFour.setBackgroundResource(R.drawable.guide_4);
        mData.add(imageViewFour);

        ImageView imageViewFive = new ImageView(context);
        imageViewFive.setBackgroundResource(R.drawable.guide_5);
        mData.add(imageViewFive);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity is enough because instantiateItem returns the very view it added.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same ImageView is re-added whenever its page comes back, which works only because
        // destroyItem removed it first; a view that still has a parent cannot be added again.
        container.addView(mData.get(position));
        return mData.get(position);
    }
}
