/*
 * List view that reports a height tall enough for all of its items, so it can sit inside a
 * scrolling parent without needing its own scrolling.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) { 
        super(context);
    }
 
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
     
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the size bits of a MeasureSpec. In
        // AT_MOST mode the list measures its children and adds up their heights up to this limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
