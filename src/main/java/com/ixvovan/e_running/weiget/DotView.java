/*
 * Paints a filled circle of the styled or assigned colour, centred in the view with a radius of
 * half the shorter side; a colour of 0 draws nothing. show and hide switch between VISIBLE and
 * GONE, so a hidden dot takes no layout space.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovan.e_running.R;

public class DotView extends View {

    private Paint dotPaint = new Paint();

    @ColorInt
    private int dotColor;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotView,
                0, 0);
        // The default of 0 means nothing is drawn.
        dotColor = typedArray.getColor(R.styleable.DotView_dotColor, 0);
        typedArray.recycle();

        dotPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(dotColor != 0) {
            dotPaint.setColor(dotColor);
            // Integer division. A 30 by 20 view gets centre (15, 10) and radius 10.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth(), getHeight()) / 2, dotPaint);
        }
    }

    public void setColor(@ColorInt int color) {
        dotColor = color;
        // Redraws at once, and setColor(0) blanks the dot.
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
