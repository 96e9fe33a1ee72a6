/*
 * A slide-to-confirm control: a FrameLayout with a centred label and a draggable row holding a
 * drag image and an arrow image. Touches pass through onInterceptTouchEvent and onTouchEvent into
 * a ViewDragHelper. Its callback pins the row vertically, clamps it horizontally between the
 * paddings and records the travel as a percentage. On release, a percentage above 90 settles the
 * row at the right end and notifies DragStateListener; anything else sends it back to the left.
 * computeScroll drives the settle animation frame by frame.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.util.DisplayUtil;

public class DragButton extends FrameLayout {
    private TextView textView;
    private LinearLayout dragContainer;
    private ImageView dragImage;
    private ImageView arrowImage;

    private DragStateListener dragStateListener;
    private ViewDragHelper dragHelper;
    /**
     * Ranges from 0 to 100 within the clamp bounds. It is rewritten by every horizontal clamp and
     * read when the row is released.
     */
    private int dragPercent;

    public DragButton(Context context) {
        this(context, null);
    }

    public DragButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = DisplayUtil.dp2px(3.0F);
        setPadding(padding, padding, padding, padding);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        LayoutParams textViewLayout = new LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        textView.setLayoutParams(textViewLayout);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The label is added first, so the drag row added later draws over it.
        addView(textView);

        dragContainer = new LinearLayout(context);
        dragContainer.setOrientation(LinearLayout.HORIZONTAL);
        dragContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams dragContainerLayout = new LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL);
        dragContainer.setLayoutParams(dragContainerLayout);
        dragContainer.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.linearlayout_horizontal_divider_space_10dp));
        dragContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        dragImage = new ImageView(context);
        dragImage.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dragContainer.addView(dragImage);
        arrowImage = new ImageView(context);
        int arrowWidth = DisplayUtil.dp2px(24.0F);
        arrowImage.setLayoutParams(new LinearLayout.LayoutParams(arrowWidth, arrowWidth));
        dragContainer.addView(arrowImage);
        addView(dragContainer);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev); // 拦截给自己处理
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always consuming the event keeps the helper receiving the whole gesture after DOWN.
        return true;
    }

    @Override
    public void computeScroll() {
        // While the helper is still settling, each frame invalidates again. That brings
        // computeScroll back until the settle finishes.
        if(dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the drag row can be captured; the label never moves. Capturing also stops
            // ancestors from intercepting the rest of the drag.
            boolean isCaptureDragContainer = child == dragContainer;
            if(isCaptureDragContainer) {
                child.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return isCaptureDragContainer;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = getPaddingLeft();
            // The right bound is where the drag image's right edge would meet the right padding.
            final int rightBound = getWidth() - dragImage.getWidth() - getPaddingRight();

            final int newLeft;
            if (left < leftBound) {
                newLeft = leftBound;
            } else if (left > rightBound) {
                newLeft = rightBound;
            } else {
                newLeft = left;
            }
            // 求滑动像素占移动区域像素的百分之几
            dragPercent = (newLeft - leftBound) * 100 / (rightBound - leftBound);
            return newLeft;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // This returns the top padding whatever the requested top is, so the row never moves
            // vertically.
            return getPaddingTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if(releasedChild == dragContainer) {
                releasedChild.getParent().requestDisallowInterceptTouchEvent(false);
                final int finalLeft;
                // The comparison is strict, so a release at exactly 90 returns the row to the
                // left.
                if(dragPercent > 90) {
                    finalLeft = getWidth() - dragImage.getWidth() - getPaddingRight();
                    if(dragStateListener != null) {
                        // The listener fires at release, before the settle animation has moved the
                        // row to the end.
                        dragStateListener.onDragCompleted(DragButton.this);
                    }
                } else {
                    finalLeft = getPaddingLeft();
                }
                // This only starts the animation. The invalidate leads to computeScroll, which
                // carries it on.
                dragHelper.settleCapturedViewAt(finalLeft, getPaddingTop());
                invalidate();
            }
        }
    }

    public void setText(@StringRes int resId) {
        setText(getContext().getText(resId));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setDragImage(@DrawableRes int resId) {
        setDragImage(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setDragImage(Drawable drawable) {
        dragImage.setImageDrawable(drawable);
    }

    public void setArrowImage(@DrawableRes int resId) {
        setArrowImage(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setArrowImage(Drawable drawable) {
        arrowImage.setImageDrawable(drawable);
    }

    public void refreshLayout() {
        requestLayout();
    }

    public void adjustImages() {
        DisplayUtil.adjustImage(dragImage);
        DisplayUtil.adjustImage(arrowImage);
    }

    public void setOnDragStateListener(DragStateListener dragStateListener) {
        this.dragStateListener = dragStateListener;
    }

    public interface DragStateListener {
        void onDragCompleted(DragButton button);
    }
}
