/*
 * An image view that ignores its parent's specs: the width is exactly 90 % of the screen width and
 * the height four thirds of that.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class JumpAdImageView extends AppCompatImageView {
    public JumpAdImageView(Context context) {
        super(context);
    }

    public JumpAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int adjustedScreenWidth = (int) (0.9f * screenWidth);
        // The division happens before the multiplication. A width of 972 gives 324 * 4 = 1296, and
        // a width of 1000 gives 333 * 4 = 1332.
        int adjustedHeight = adjustedScreenWidth / 3 * 4;
        super.onMeasure(MeasureSpec.makeMeasureSpec(adjustedScreenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(adjustedHeight, MeasureSpec.EXACTLY));
    }
}
