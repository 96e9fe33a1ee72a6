/*
 * Builds the screens' title bar as a horizontal, vertically centred row inflated from one layout,
 * then offers setters that write straight into the five child views looked up once in the
 * constructor. Clicks on the navigation button and on the menu text both go through the single
 * stored OnTitleBarListener, which is read at click time. The navigation button's visibility
 * follows setNavEnable, and setMenu shows the menu. The subtitle shows only while its last text
 * was non-empty. setCustomView replaces whatever the content frame holds, including the title
 * views.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovan.e_running.R;

/**
 * The screens' title bar: a navigation button (hidden until enabled), the title with an optional
 * subtitle or a custom view in its place, and a text menu (shown once set).
 */
public class TitleBar extends LinearLayout {

    /**
     * Override what is needed; the rest does nothing.
     */
    public static abstract class OnTitleBarListener {
        /**
         * Both callbacks are empty, so a subclass overrides only the click it handles; they run
         * from the views' click listeners on the main thread.
         */
        public void onNavClick() {
        }

        public void onMenuClick() {
        }
    }

    private ImageButton navButton;
    private ViewGroup contentFrame;
    private TextView titleView;
    private TextView subTitleView;
    private TextView menuView;

    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * The same setup runs whether the bar is built in code (attrs null) or from XML.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background given in XML has already been applied by super, so it is kept; only a bar
        // with none gets the default colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.titlebar_background);
        }
        // Inflating with this bar as root attaches the layout's views to the bar itself, so the
        // lookups below find them; a missing id leaves a null field and the matching setter
        // throws.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this);
        navButton = findViewById(R.id.tb_nav);
        contentFrame = findViewById(R.id.tb_content_frame);
        titleView = findViewById(R.id.tb_title);
        subTitleView = findViewById(R.id.tb_sub_title);
        menuView = findViewById(R.id.tb_menu);

        navButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the field at click time means a listener set after construction, or
                // cleared with null, takes effect at once; with none the click is dropped.
                if (listener != null) {
                    listener.onNavClick();
                }
            }
        });
        menuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick();
                }
            }
        });
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public void setNavEnable(boolean enable) {
        // GONE rather than INVISIBLE, so a disabled button takes no room in the row.
        navButton.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setNavIcon(@DrawableRes int resId) {
        navButton.setImageResource(resId);
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        // Null or empty text hides the subtitle, e.g. setSubTitle("") removes it from the row
        // while any non-empty text shows it again.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    public void setSubTitleColor(@ColorInt int color) {
        subTitleView.setTextColor(color);
    }

    public void setMenu(@StringRes int resId) {
        menuView.setText(resId);
        menuView.setVisibility(VISIBLE);
    }

    public void setMenuEnable(boolean enable) {
        // A disabled menu stays visible, but its clicks no longer reach the listener.
        menuView.setEnabled(enable);
    }

    /**
     * The frame that holds the title; the parent for inflating a custom view.
     */
    public ViewGroup getContentFrame() {
        return contentFrame;
    }

    /**
     * Puts the view in the title's place.
     */
    public void setCustomView(View view) {
        // All children go first, so the title and subtitle views leave the frame too; the title
        // setters afterwards change views that are no longer shown.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }
}
