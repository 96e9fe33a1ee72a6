package com.ixvovan.e_running.res;

import com.ixvovan.e_running.R;

/**
 * 自定义控件的属性组, id 须按升序排列
 */
public class StyleableAttrs {

    public static final int[] AvatarView = {R.attr.av_border, R.attr.av_borderColor, R.attr.av_fillColor};

    public static final int[] DotView = {R.attr.dotColor};
}
