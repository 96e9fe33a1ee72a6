/*
 * Recharge amount tile: a vertical, centred pair of a large value label over a smaller subtitle
 * that stays hidden until it has text. The tile forces its own height to four fifths of the width
 * it is given, so tiles in a grid share one aspect ratio.
 */
package com.ixvovan.e_running.ui.recharge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DenominationView extends LinearLayout {
    private TextView valueView;
    private TextView subtitleView;

    public DenominationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        valueView = new TextView(context);
        // TextView.setTextSize takes sp, so these sizes follow the user's font scale.
        valueView.setTextSize(22);
        valueView.setTextColor(Color.parseColor("#666666"));
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView = new TextView(context);
        subtitleView.setTextSize(12);
        subtitleView.setTextColor(Color.parseColor("#999999"));
        subtitleView.setVisibility(GONE);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(valueView);
        addView(subtitleView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度固定为宽度的 4/5
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division happens before the multiply, so the height is truncated. For example, a
        // width of 303 gives 303 / 5 = 60, and 60 * 4 = 240. The height mode is EXACTLY whatever
        // the parent asked for.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(specSize / 5 * 4, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLabel(CharSequence text) {
        setLabelAndSubtitle(text, null);
    }

    public void setLabelAndSubtitle(CharSequence labelText, String subtitle) {
        valueView.setText(labelText);
        // Both null and "" hide the subtitle, which is how setLabel clears it.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(VISIBLE);
        }
    }
}
