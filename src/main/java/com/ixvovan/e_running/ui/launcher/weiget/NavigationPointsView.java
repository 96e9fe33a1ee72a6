/*
 * Draws a horizontal row of equal filled circles, one per page, and paints the circle at the
 * selected index in the darker colour. It can follow a ViewPager: the page count is taken from the
 * pager's adapter, and a listener moves the selection on each page-selected callback. The size
 * comes from the point count. When the parent does not fix a dimension, onMeasure asks for exactly
 * enough width for the circles and gaps, and for one circle's height. The count should be set
 * before a selection, because setSelectedPosition throws for any position at or beyond it.
 */
package com.ixvovan.e_running.ui.launcher.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovan.e_running.util.DisplayUtil;

public class NavigationPointsView extends View {

    private Paint paint = new Paint();
    /**
     * Point diameter in pixels. The gap and the radius below are derived from it, so changing it
     * rescales the whole row.
     */
    private int pointSize = DisplayUtil.dp2px(8F);
    private int pointSpacing = pointSize;
    private int pointRadius = pointSize / 2; // circle
    private int pointCount;

    private int selectedPosition;
    private int normalColor;
    private int selectedColor;

    {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        normalColor = Color.parseColor("#EEEEEE");
        selectedColor = Color.parseColor("#AAAAAA");
    }

    public NavigationPointsView(Context context) {
        this(context, null);
    }

    public NavigationPointsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationPointsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // Width for n points is n diameters plus n-1 gaps. For example, 3 points at 8dp give
            // 3*8 + 2*8 = 40dp.
            width = MeasureSpec.makeMeasureSpec(pointSize * pointCount + pointSpacing * (pointCount - 1), MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = MeasureSpec.makeMeasureSpec(pointSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pointCount == 0) return;

        int width = pointCount * pointSize + pointSpacing * (pointCount - 1);
        // startX is the centre of the first circle: the row is centred in the view, then shifted
        // right by half a diameter. For example, view width 100, row width 40 and size 8 give (100
        // - 40 + 8) / 2 = 34, so the row spans 30 to 70.
        int startX = (getWidth() - width + pointSize) / 2;
        int startY = getHeight() / 2;

        for (int i = 0; i < pointCount; i++) {
            if (i == selectedPosition) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(normalColor);
            }
            canvas.drawCircle(startX, startY, pointRadius, paint);
            // Advance one diameter plus one gap to reach the next centre.
            startX += (pointSpacing + pointSize);
        }
    }

    public void setPointCount(int count) {
        pointCount = count;
    }

    /**
     * Set selected position.
     *
     * @param position selected position
     */
    public void setSelectedPosition(int position) {
        // Only the upper bound is checked here. A position at or past pointCount throws instead of
        // redrawing.
        if (position < pointCount) {
            selectedPosition = position;
            invalidate();
            return;
        }

        throw new IndexOutOfBoundsException("selected point position = " + position +
                ", point size = " + pointCount);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (null == adapter) {
            throw new NullPointerException("adapter cannot be null");
        }

        // The count is read once at setup, so later changes to the adapter's count are not picked
        // up here.
        setPointCount(adapter.getCount());
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * A static nested class that holds the view through an explicit field; only onPageSelected
     * does any work.
     */
    private static class PageChangeListener implements ViewPager.OnPageChangeListener {

        private NavigationPointsView view;

        PageChangeListener(NavigationPointsView view) {
            this.view = view;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // no-op
        }

        @Override
        public void onPageSelected(int position) {
            // Routes pager changes through setSelectedPosition, so they get the same bound check
            // and redraw.
            view.setSelectedPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // no-op
        }
    }
}
