/*
 * Styles a text view as a centred, clickable title-row button, keeping any background set in XML
 * and otherwise using the shared title-bar button drawable.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.ixvovan.e_running.R;

/**
 * A text button for a title row, with an optional icon right of the text.
 */
public class TitleBarButton extends AppCompatTextView {

    public TitleBarButton(Context context) {
        this(context, null);
    }

    public TitleBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.bg_titlebar_button);
        }
    }

    public void setDrawableRight(@DrawableRes int resId) {
        // The zeros clear the left, top and bottom drawables; a resId of 0 removes the right icon
        // as well.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }
}
