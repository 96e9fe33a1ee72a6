package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.ixvovan.e_running.R;

/**
 * An icon button for a title row: clear, shaded while pressed.
 */
public class TitleBarImageButton extends AppCompatImageButton {

    public TitleBarImageButton(Context context) {
        this(context, null);
    }

    public TitleBarImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_titlebar_button);
    }
}
