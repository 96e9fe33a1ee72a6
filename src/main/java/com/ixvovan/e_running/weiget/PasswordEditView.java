/*
 * EditText that masks its text as a password and shows an eye icon as the right compound drawable.
 * Lifting a finger over that icon toggles between masked and plain text and swaps the icon. Each
 * toggle keeps the left compound drawable and clears the top and bottom ones.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixvovan.e_running.R;

public class PasswordEditView extends AppCompatEditText {

    private boolean passwordVisible;
    private Drawable hideIcon;
    private Drawable showIcon;

    public PasswordEditView(Context context) {
        this(context, null);
    }

    public PasswordEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        hideIcon = ContextCompat.getDrawable(context, R.drawable.ic_password_hide);
        // Bounds must be set by hand because setCompoundDrawables uses each drawable's existing
        // bounds, and a drawable with empty bounds would not show.
        hideIcon.setBounds(0, 0, hideIcon.getIntrinsicWidth(), hideIcon.getIntrinsicHeight());
        showIcon = ContextCompat.getDrawable(context, R.drawable.ic_password_show);
        showIcon.setBounds(0, 0, showIcon.getIntrinsicWidth(), showIcon.getIntrinsicHeight());

        // Starts masked, with the hide icon.
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean visible) {
        if (visible) {
            passwordVisible = true;
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Index 0 is the left drawable; the top and bottom slots are set to null on every
            // toggle.
            setCompoundDrawables(getCompoundDrawables()[0], null, showIcon, null);
        } else {
            passwordVisible = false;
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            setCompoundDrawables(getCompoundDrawables()[0], null, hideIcon, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch toggles, and only when a right drawable exists. The hit zone
        // runs from where the right drawable area begins to where the right padding begins.
        // Example: width 300, total right padding 60 and plain right padding 16 give 240 < x <
        // 284.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (tappedX) {
                    setPasswordVisible(!passwordVisible);
                }
            }
        }

        // The event is always passed on, so focus and cursor handling still happen after a toggle.
        return super.onTouchEvent(event);
    }

}
