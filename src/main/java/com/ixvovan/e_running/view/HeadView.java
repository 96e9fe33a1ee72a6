/*
 * A FrameLayout title bar that inflates the back_user layout and exposes a title and two optional
 * text buttons. Every constructor chains to the three-argument one, which inflates the layout and
 * adds it as the only child. setLeftBtn and setRightBtn each make their button visible, set or
 * clear its icon and text, and attach the click listener.
 */
package com.ixvovan.e_running.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvovan.e_running.R;

public class HeadView extends FrameLayout {
    private TextView tvHeadName;
    private TextView leftBtn;
    private TextView rightBtn;

    public HeadView(Context context) {
        // Passes null attributes down the chain, which ends with defStyleAttr 0.
        this(context,null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with a null root, so the layout's own root parameters are dropped and replaced
        // by the full-width, wrap-height parameters below.
        View headView = LayoutInflater.from(context).inflate(R.layout.back_user,null);
        tvHeadName = (TextView) headView.findViewById(R.id.tv_replace);
        leftBtn = (TextView) headView.findViewById(R.id.iv_back_setting);
        rightBtn = (TextView) headView.findViewById(R.id.date);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(headView,params);
    }
    public void setTitle(String name){
        // Guards against a layout that lacks tv_replace, in which case findViewById returned null.
        if(tvHeadName!=null){
            tvHeadName.setText(name);
        }
    }

    public void  setLeftBtn(int drawId, String text, OnClickListener listener){
        leftBtn.setVisibility(View.VISIBLE);
        // Passing -1 sets all four drawable slots to 0, which clears any icon.
        if(drawId==-1){
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }else{
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(drawId,0,0,0);
        }
        // Null or empty text keeps whatever text the layout already holds.
        if(text!=null&&!text.equals("")){
            leftBtn.setText(text);
        }
        leftBtn.setOnClickListener(listener);
    }
    public void setRightBtn(int drawId, String text, OnClickListener listener){
        rightBtn.setVisibility(View.VISIBLE);
        if(drawId==-1){
            rightBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }else{
            // The third argument is the right-hand slot, so this icon sits to the right of the
            // text, while the left button puts its icon on the left.
            rightBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,drawId,0);
        }
        if(text!=null&&!text.equals("")){
            rightBtn.setText(text);
        }
        rightBtn.setOnClickListener(listener);
    }

}
