/*
 * Shows a horizontal row made of a progress spinner followed by a grey text label, separated by a
 * transparent 5dp gap. The label text and size come from the lv_text and lv_textSize attributes.
 * show and hide switch the whole row together with the spinner, while showProgress and
 * hideProgress switch only the spinner.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.StringRes;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.utils.ViewUtils;

/**
 * 一个简单的加载界面组合
 */

public class LoadingView extends LinearLayout {

    private ContentLoadingProgressBar progressBar;
    private TextView textView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    /**
     * Both style arguments are passed as 0, so attribute values come only from the XML attributes
     * and the theme.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The divider is fully transparent and only provides a 5dp horizontal gap between the
        // spinner and the text, because SHOW_DIVIDER_MIDDLE places it only between children.
        ShapeDrawable divider = new ShapeDrawable();
        divider.setIntrinsicWidth(ViewUtils.dp2px(5));
        divider.setAlpha(0);
        setDividerDrawable(divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // Inflated with a null root, so layout params on the layout's root element are not
        // applied. The cast requires that root to be a ContentLoadingProgressBar.
        progressBar = (ContentLoadingProgressBar) LayoutInflater.from(context)
                .inflate(R.layout.layout_loading, null);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        addView(progressBar);
        addView(textView);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.LoadingView, defStyleAttr, defStyleRes);

        // The text is null when the attribute is absent.
        String text = typedArray.getString(R.styleable.LoadingView_lv_text);
        // getDimension returns pixels and the 14sp default is converted the same way, which is why
        // the size is applied in COMPLEX_UNIT_PX below.
        float textSize = typedArray.getDimension(R.styleable.LoadingView_lv_textSize, ViewUtils.sp2px(14));

        typedArray.recycle();

        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(@StringRes int textId) {
        textView.setText(textId);
    }

    /**
     * Acts only when the row is not already visible. If hideProgress hid the spinner while the row
     * stayed visible, calling show does not bring the spinner back; use showProgress for that.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            progressBar.setVisibility(VISIBLE);
            progressBar.show();
            textView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
    }

    /**
     * ContentLoadingProgressBar.hide may delay hiding so that a shown bar stays up for a minimum
     * time, but the row itself becomes GONE at once.
     */
    public void hide() {
        if (getVisibility() != GONE) {
            progressBar.hide();
            textView.setVisibility(GONE);
            setVisibility(GONE);
        }
    }

    /**
     * Hides only the spinner; the text and the row keep their visibility.
     */
    public void hideProgress() {
        progressBar.hide();
    }

    public void showProgress() {
        // Visibility is set explicitly before show, because show does not undo a GONE state set
        // elsewhere.
        progressBar.setVisibility(VISIBLE);
        progressBar.show();
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }
}
