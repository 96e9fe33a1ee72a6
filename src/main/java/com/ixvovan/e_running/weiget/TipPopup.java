/*
 * Wraps a PopupWindow that shows an inflated tip layout. Call setLayout before showBelow or
 * showAt: the window has no content until then. The content dismisses the window when tapped;
 * being focusable and touchable outside, it also closes when the user touches beside it.
 */
package com.ixvovan.e_running.weiget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A first-run tip over the screen; a tap on it or beside it dismisses it.
 */
public class TipPopup {

    private final Activity activity;
    private final PopupWindow popupWindow;

    public TipPopup(Activity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set so that setOutsideTouchable can dismiss the window on a touch beside
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the window take the back key and outside touches instead of passing them
        // to the screen below.
        popupWindow.setFocusable(true);
    }

    public TipPopup setLayout(@LayoutRes int layoutId) {
        // Inflated with no parent, so the root's layout params are dropped and the window's
        // wrap-content size applies.
        View content = LayoutInflater.from(activity).inflate(layoutId, null);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(content);
        return this;
    }

    /**
     * Runs for every dismissal: a tap on the tip, a touch beside it or the back key.
     */
    public TipPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
        return this;
    }

    /**
     * Placed under the anchor's bottom-left corner with no offset.
     */
    public void showBelow(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * @param gravity where in the anchor's window, e.g. Gravity.END | Gravity.TOP
     */
    public void showAt(View anchor, int gravity) {
        // The anchor only supplies the window token; the offsets are 0, so the tip sits exactly at
        // the gravity's edge.
        popupWindow.showAtLocation(anchor, gravity, 0, 0);
    }
}
