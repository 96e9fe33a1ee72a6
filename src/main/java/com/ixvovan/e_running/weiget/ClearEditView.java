/*
 * An EditText that shows a clear icon as its right compound drawable only while it is focused and
 * not empty; releasing a touch over that icon empties the field. Focus changes, text changes and
 * disabling all go through setClearIconVisible, which keeps any left drawable and drops the top
 * and bottom ones.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovan.e_running.R;

public class ClearEditView extends AppCompatEditText implements View.OnFocusChangeListener {

    private Drawable clearIcon;

    public ClearEditView(Context context) {
        this(context, null);
    }

    public ClearEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.ic_editview_clear);
        // setCompoundDrawables uses each drawable's existing bounds, so the icon's bounds are set
        // to its intrinsic size once here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // The view listens to its own focus, so a later setOnFocusChangeListener call would
        // replace this behaviour.
        setOnFocusChangeListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        if(visible) {
            setCompoundDrawables(getCompoundDrawables()[0], null, clearIcon, null);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // A right drawable is present only while the icon is shown.
            if(getCompoundDrawables()[2] != null) {
                // The hit zone runs from where the right compound area begins to the inner edge of
                // the right padding, so it covers the icon and its drawable padding.
                boolean isInnerWidth = event.getX() > getWidth() - getTotalPaddingRight()
                        && event.getX() < (getWidth() - getPaddingRight());
                if(isInnerWidth) {
                    // Clearing the text triggers onTextChanged, which hides the icon again. The
                    // event still reaches super below.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(!enabled) {
            setClearIconVisible(false);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Reads getText() rather than the callback arguments, so the check uses the full current
        // content.
        setClearIconVisible(getText().length() > 0 && hasFocus());
    }
}
