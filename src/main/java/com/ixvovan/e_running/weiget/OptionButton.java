/*
 * Builds a settings-style row in code from optional parts: a left icon, a single-line title, a
 * right forward arrow, and a container holding one custom child view. The parts are created lazily
 * by the ensure methods, from XML attributes in the constructor or later from the setters. Every
 * child added through addView, including XML children, is routed into the custom container.
 * onMeasure forces a 48dp height when the height is not exact, then links the existing parts with
 * RelativeLayout rules before RelativeLayout measures them.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.utils.ViewUtils;

/**
 * 类似与«设置»列表中的选项按钮
 */
public class OptionButton extends RelativeLayout {

    /**
     * Height used whenever the parent does not impose an exact height.
     */
    private int itemHeight;

    private int iconSize;
    private int forwardIconSize;
    private int iconTitleMargin;

    private ImageView iconView;
    private TextView titleView;
    private ImageView forwardIconView;
    private FrameLayout customViewContainer;

    public OptionButton(Context context) {
        this(context, null);
    }

    public OptionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * An icon size of 0, which is also the value when the attribute is absent, falls back to 36dp.
     * Because the fields are assigned before any ensure method runs, the lazily created views pick
     * up these sizes.
     */
    public OptionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionButton);
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.OptionButton_ob_icon);
        int iconSize = typedArray.getDimensionPixelSize(R.styleable.OptionButton_ob_iconSize, 0);
        int iconTitleMargin = typedArray.getDimensionPixelSize(R.styleable.OptionButton_ob_iconMargin,
                ViewUtils.dp2px(16));
        String title = typedArray.getString(R.styleable.OptionButton_ob_title);
        float titleSize = typedArray.getDimension(R.styleable.OptionButton_ob_titleSize,
                ViewUtils.sp2px(16));
        ColorStateList titleColor = typedArray.getColorStateList(R.styleable.OptionButton_ob_titleColor);
        Drawable forwardIconDrawable = typedArray.getDrawable(R.styleable.OptionButton_ob_forwardIcon);
        typedArray.recycle();

        itemHeight = ViewUtils.dp2px(48);
        this.iconSize = iconSize == 0 ? ViewUtils.dp2px(36) : iconSize;
        this.forwardIconSize = ViewUtils.dp2px(16);
        this.iconTitleMargin = iconTitleMargin;

        int horizontalDefPadding = ViewUtils.dp2px(16);
        int paddingLeft = getPaddingLeft();
        // A left or right padding of exactly 0 is replaced by 16dp, so a row cannot keep zero
        // horizontal padding.
        int paddingStart = paddingLeft == 0 ? horizontalDefPadding : paddingLeft;
        int paddingRight = getPaddingRight();
        int paddingEnd = paddingRight == 0 ? horizontalDefPadding : paddingRight;
        setPadding(paddingStart, getPaddingTop(), paddingEnd, getPaddingBottom());
        if (iconDrawable != null) {
            setIcon(iconDrawable);
        }
        // Title size and colour are applied only together with a non-empty title, so they have no
        // effect when ob_title is missing.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
            setTitleSize(titleSize);
            setTextColor(titleColor);
        }
        if (forwardIconDrawable != null) {
            setForwardIcon(forwardIconDrawable);
        }
    }

    /**
     * ViewGroup's addView overloads end up here, so every added child, XML children included, goes
     * into the custom container and the index is ignored. Internal parts bypass this by calling
     * super.addView directly.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        addCustomView(child, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A width that is not exact becomes an exact width equal to the size the parent offers, so
        // the row fills the available width. A height that is not exact becomes itemHeight.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthSpecMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        }

        //重新调整view的布局规则

        //调整自定义视图的位置
        if (forwardIconView != null) {
            if (customViewContainer != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) customViewContainer.getLayoutParams();
                lp.addRule(RelativeLayout.LEFT_OF, forwardIconView.getId());
            }
        } else {
            if (customViewContainer != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) customViewContainer.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
        }

        //调整标题的位置
        if (titleView != null) {
            // The title sits right of the icon, with the configured margin, or at the left edge.
            // When there is no custom container, it also stops left of the arrow.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            if (iconView != null) {
                lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
                lp.leftMargin = iconTitleMargin;
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            if (customViewContainer != null) {
                RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) customViewContainer.getLayoutParams();
                // With the container anchored right of the title and also left of the arrow or to
                // the parent's right edge, RelativeLayout stretches it over the whole gap between
                // them.
                clp.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
            } else {
                if (forwardIconView != null) {
                    lp.addRule(RelativeLayout.LEFT_OF, forwardIconView.getId());
                }
            }
        } else {
            // Without a title, the container starts right after the icon, or at the left edge when
            // there is no icon.
            if (iconView != null) {
                if (customViewContainer != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) customViewContainer.getLayoutParams();
                    lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
                }
            } else {
                if (customViewContainer != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) customViewContainer.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                }
            }
        }

        //调整自定义视图的位置
        if (customViewContainer != null && customViewContainer.getChildCount() > 0) {
            // Because the container spans the gap, END gravity pushes the custom view to the right
            // end of the gap. The cast holds because addCustomView always gives the child
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) customViewContainer.getChildAt(0).getLayoutParams();
            lp.gravity = Gravity.END;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setIcon(@DrawableRes int drawable) {
        setIcon(getResources().getDrawable(drawable));
    }

    private void setIcon(Drawable drawable) {
        ensureIconView();
        iconView.setImageDrawable(drawable);
    }

    /**
     * Resizes the icon view only if it already exists. Otherwise the stored value is used when
     * ensureIconView creates it.
     */
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        if (iconView != null) {
            RelativeLayout.LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
            lp.width = this.iconSize;
            lp.height = this.iconSize;
            iconView.setLayoutParams(lp);
        }
    }

    /**
     * Each created part gets a generated id, because the RelativeLayout rules in onMeasure
     * reference parts by id.
     */
    private void ensureIconView() {
        if (iconView == null) {
            iconView = new ImageView(getContext());
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
            iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            iconView.setLayoutParams(iconLp);
            iconView.setId(ViewUtils.generateViewId());
            super.addView(iconView, -1, iconLp);
        }
    }

    public void setTitle(@StringRes int title) {
        setTitle(getContext().getText(title));
    }

    public void setTitle(CharSequence title) {
        ensureTitleView();
        titleView.setText(title);
    }

    /**
     * The size is applied in pixels, matching the value read with getDimension in the constructor.
     */
    private void setTitleSize(float textSize) {
        ensureTitleView();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTitleColor(@ColorInt int color) {
        ensureTitleView();
        titleView.setTextColor(color);
    }

    /**
     * A null list is ignored, so an absent ob_titleColor keeps the TextView's default colour.
     */
    public void setTextColor(ColorStateList textColor) {
        if (textColor != null) {
            ensureTitleView();
            titleView.setTextColor(textColor);
        }
    }

    private void ensureTitleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            // Default 16sp and a single line. The constructor replaces this size through
            // setTitleSize whenever a title attribute is present.
            titleView.setTextSize(16);
            titleView.setMaxLines(1);
            RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tlp.addRule(RelativeLayout.CENTER_VERTICAL);
            titleView.setLayoutParams(tlp);
            titleView.setId(ViewUtils.generateViewId());
            super.addView(titleView, -1, tlp);
        }
    }

    private void setForwardIcon(@DrawableRes int drawable) {
        setIcon(getResources().getDrawable(drawable));
    }

    private void setForwardIcon(Drawable drawable) {
        ensureForwardIconView();
        forwardIconView.setImageDrawable(drawable);
    }

    /**
     * The arrow is half as wide as it is tall, 8dp by 16dp with the default size, and is pinned to
     * the right edge.
     */
    private void ensureForwardIconView() {
        if (forwardIconView == null) {
            forwardIconView = new ImageView(getContext());
            RelativeLayout.LayoutParams forwardLp = new RelativeLayout.LayoutParams(
                    forwardIconSize / 2, forwardIconSize);
            forwardLp.addRule(RelativeLayout.CENTER_VERTICAL);
            forwardLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            forwardIconView.setLayoutParams(forwardLp);
            forwardIconView.setId(ViewUtils.generateViewId());
            super.addView(forwardIconView, -1, forwardLp);
        }
    }

    public void setCustomView(View view) {
    }

    /**
     * A null view is ignored. The first call creates and attaches the container; later calls empty
     * it first, so only the most recent custom view remains.
     */
    private void addCustomView(View view, ViewGroup.LayoutParams params) {
        if (view != null) {
            if (customViewContainer != null) {
                customViewContainer.removeAllViews();
            } else {
                customViewContainer = new FrameLayout(getContext());
                RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flp.addRule(RelativeLayout.CENTER_VERTICAL);
                customViewContainer.setLayoutParams(flp);
                // The container needs an id because the title and arrow rules in onMeasure
                // reference it.
                if (customViewContainer.getId() == NO_ID) {
                    customViewContainer.setId(ViewUtils.generateViewId());
                }
                super.addView(customViewContainer, -1, flp);
            }
            FrameLayout.LayoutParams lp;
            if (params == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // Because params has the static type ViewGroup.LayoutParams, only width and height
                // are copied to the child. Any margins are moved onto the container's
                // RelativeLayout params below instead.
                lp = new FrameLayout.LayoutParams(params);
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                    RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) customViewContainer.getLayoutParams();
                    flp.leftMargin = mlp.leftMargin;
                    flp.topMargin = mlp.topMargin;
                    flp.rightMargin = mlp.rightMargin;
                    flp.bottomMargin = mlp.bottomMargin;
                }
            }
            view.setLayoutParams(lp);
            customViewContainer.addView(view);
        }
    }
}
