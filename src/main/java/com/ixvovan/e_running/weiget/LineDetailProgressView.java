/*
 * Draws a stroked circle centred in the view, an optional number centred inside it, and optional
 * vertical lines from the top edge down to the ring and from the ring to the bottom edge, so
 * instances stacked in a column form a connected step track. The constructor applies defaults
 * through the setters, which keep each field and its Paint in step. onMeasure derives an exact
 * size from radius, edge width, line height and padding. None of the setters redraw, so callers
 * set the number and line visibility and then call refresh.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovan.e_running.utils.ViewUtils;

public class LineDetailProgressView extends View {

    /**
     * Stroke-only paint for the ring; its stroke width and colour are set by setCircleEdgeWidth
     * and setCircleEdgeColor.
     */
    private Paint circlePaint = new Paint();

    private int circleRadius;
    private float circleEdgeWidth;

    private int circleEdgeColor;

    /**
     * Centre-aligned paint, so the x passed to drawText is the horizontal middle of the text.
     */
    private Paint numberPaint = new Paint();

    private String innerNumber;
    /**
     * Cached bounds of innerNumber at the current text size, used in onDraw to centre the number
     * vertically.
     */
    private Rect textBounds = new Rect();

    private int numberColor;

    private Paint progressPaint = new Paint();

    private int progressColor;

    private float progressWidth;
    /**
     * Length of each connecting line below and above the circle, used only when measuring.
     */
    private int progressHeight;

    private boolean showTopLine, showBottomLine;

    public LineDetailProgressView(Context context) {
        this(context, null);
    }

    public LineDetailProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are set through the setters rather than the fields so each Paint is configured too.
     * setNumberTextSize comes after setCircleRadius, so the 11sp size replaces the diameter-based
     * size that setCircleRadius applies.
     */
    public LineDetailProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        numberPaint.setAntiAlias(true);
        numberPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint.setStyle(Paint.Style.FILL);

        int defaultColor = Color.parseColor("#01BAD8");

        setCircleRadius(ViewUtils.dp2px(8));
        setCircleEdgeWidth(ViewUtils.dp2px(1));
        setCircleEdgeColor(defaultColor);

        setNumberTextSize(ViewUtils.sp2px(11));
        setNumberColor(defaultColor);

        setProgressColor(defaultColor);
        setProgressWidth(ViewUtils.dp2px(2));
        setProgressHeight(ViewUtils.dp2px(16));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int suggestWidth = (int) circleEdgeWidth + circleRadius * 2 + getPaddingLeft() + getPaddingRight();
        int suggestHeight = (int) circleEdgeWidth + (circleRadius + progressHeight) * 2 + getPaddingTop() + getPaddingBottom();

        // AT_MOST and UNSPECIFIED are both replaced by the computed size, so an AT_MOST limit from
        // the parent is not applied. Only an exact size from the parent is kept.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(suggestWidth, MeasureSpec.EXACTLY);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(suggestHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Integer halves of the actual size; the circle stays centred even when the parent forces
        // an exact size other than the computed one.
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        canvas.drawCircle(cx, cy, circleRadius, circlePaint);

        if (!TextUtils.isEmpty(innerNumber)) {
            // The baseline sits half the text height below the centre so the glyphs straddle cy.
            // textBounds is only refreshed by setCircleInnerNumber and setNumberTextSize.
            canvas.drawText(innerNumber, cx, cy + textBounds.height() / 2, numberPaint);
        }

        // Each line stops half a stroke width beyond the radius, so it meets the outer edge of the
        // ring instead of running into it. drawLines reads four floats per segment (x0, y0, x1,
        // y1), and the stroke width is progressWidth.
        if (showTopLine) {
            if (showBottomLine) {
                canvas.drawLines(new float[]{
                                cx, 0, cx, cy - circleRadius - circleEdgeWidth / 2,
                                cx, cy + circleRadius + circleEdgeWidth / 2, cx, getHeight()},
                        progressPaint);
            } else {
                canvas.drawLines(new float[]{cx, 0, cx, cy - circleRadius - circleEdgeWidth / 2},
                        progressPaint);
            }
        } else if (showBottomLine) {
            canvas.drawLines(new float[]{cx, cy + circleRadius + circleEdgeWidth / 2,
                    cx, getHeight()}, progressPaint);
        }
    }

    /**
     * Also sets the number's text size to the diameter, replacing any earlier setNumberTextSize
     * value, but it does not recompute textBounds.
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        numberPaint.setTextSize(circleRadius * 2);
    }

    public void setCircleEdgeWidth(float edgeWidth) {
        this.circleEdgeWidth = edgeWidth;
        circlePaint.setStrokeWidth(edgeWidth);
    }

    public void setCircleEdgeColor(@ColorInt int color) {
        this.circleEdgeColor = color;
        circlePaint.setColor(color);
    }

    /**
     * Bounds are measured with the paint's current text size, so a later size change through
     * setCircleRadius leaves them stale until this or setNumberTextSize runs again.
     */
    public void setCircleInnerNumber(int number) {
        this.innerNumber = String.valueOf(number);
        numberPaint.getTextBounds(innerNumber, 0, innerNumber.length(), textBounds);
    }

    public void setNumberTextSize(float textSize) {
        numberPaint.setTextSize(textSize);
        if (!TextUtils.isEmpty(innerNumber)) {
            numberPaint.getTextBounds(innerNumber, 0, innerNumber.length(), textBounds);
        }
    }

    public void setNumberColor(@ColorInt int color) {
        this.numberColor = color;
        numberPaint.setColor(color);
    }

    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
    }

    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
        progressPaint.setStrokeWidth(progressWidth);
    }

    /**
     * No requestLayout is issued, so the new height only affects the size at the next measure
     * pass.
     */
    public void setProgressHeight(int progressHeight) {
        this.progressHeight = progressHeight;
    }

    public void setLineVisibility(boolean showTop, boolean showBottom) {
        this.showTopLine = showTop;
        this.showBottomLine = showBottom;
    }

    /**
     * Needed after any setter, because none of them invalidate on their own.
     */
    public void refresh() {
        invalidate();
    }
}
