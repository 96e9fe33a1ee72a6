package com.ixvovan.e_running.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvovan.e_running.R;

/**
 * Start and end points of a route search.
 */
public class LinePointLayout extends LinearLayout {

    private EditText fromEdit;
    private EditText toEdit;

    public LinePointLayout(Context context) {
        this(context, null);
    }

    public LinePointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_line_point, this);
        fromEdit = (EditText) findViewById(R.id.et_from);
        toEdit = (EditText) findViewById(R.id.et_to);
    }

    /**
     * @return the start point, or null when none is set
     */
    public String getLineFrom() {
        return textOf(fromEdit);
    }

    /**
     * @return the end point, or null when none is set
     */
    public String getLineTo() {
        return textOf(toEdit);
    }

    private static String textOf(EditText edit) {
        String text = edit.getText().toString();
        return TextUtils.isEmpty(text) ? null : text;
    }
}
