/*
 * Space that, when the window's system UI flags include both LAYOUT_STABLE and LAYOUT_FULLSCREEN,
 * measures to exactly the status bar height, so content laid out under the status bar starts below
 * it. When colour is enabled it also paints the colour of its ColorDrawable background, which
 * Space does not draw itself.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.utils.ViewUtils;

/**
 * 考虑到状态栏要适应界面颜色，而布局又要延伸到状态栏的问题
 * </p>
 * 该view会根据情况自动调整高度以占满状态栏到界面顶部之间的高度
 */

public class StatusBarSpaceColorView extends Space {

    private boolean colorEnabled;

    public StatusBarSpaceColorView(Context context) {
        this(context, null);
    }

    public StatusBarSpaceColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatusBarSpaceColorView);
        // The default is the field's initial value, false, so colour stays off unless showColor is
        // set in XML.
        boolean showColor = typedArray.getBoolean(R.styleable.StatusBarSpaceColorView_showColor, colorEnabled);
        typedArray.recycle();

        if (showColor) {
            setColorEnabled(showColor);
            // Space makes itself INVISIBLE when constructed, so the view is made visible again for
            // its colour to be drawn.
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height is overridden only when both flags are present. Otherwise the parent's spec
        // is used unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int desiredUI = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            int uiFlagState = getWindowSystemUiVisibility() & desiredUI;
            //设置了全屏
            if (uiFlagState == desiredUI) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(ViewUtils.getStatusBarHeight(), MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Only a ColorDrawable background is painted here; other background types are not drawn by
        // this branch.
        if (colorEnabled) {
            Drawable background = getBackground();
            if (background != null && background instanceof ColorDrawable) {
                canvas.drawColor(((ColorDrawable) background).getColor());
            }
        }
    }

    public void setColorEnabled(boolean enabled) {
        colorEnabled = enabled;
    }
}
