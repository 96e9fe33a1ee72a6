/*
 * Base screen that runs a fixed set of setup hooks once per instance, in order: initViews,
 * initData, loadData and onReady from onPostCreate, then onShow from the first onPostResume. The
 * prepared and shown flags guard each step, and a finishing activity skips both. It also offers
 * helpers to open a screen, show a toast, and cover the content with a loading overlay. That
 * overlay is built lazily and put back into the content frame when needed.
 */
package com.ixvovan.e_running.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovan.e_running.R;

/**
 * Base of the screens. Hooks, each run once per instance: initViews(), initData(), loadData() and
 * onReady() after onCreate and before the first onResume; onShow() when the screen first shows.
 * A screen that finishes in onCreate runs none of them.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set before the hooks run, so hooks cannot trigger a second run; a recreated activity is a
     * new instance and runs them again.
     */
    private boolean prepared;
    /**
     * Guards onShow so later resumes, such as coming back from another screen, do not call it
     * again.
     */
    private boolean shown;

    private View loadingView;
    private TextView loadingTextView;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and onStart. A screen that called finish() in onCreate reports
        // isFinishing and skips all four hooks.
        if (!prepared && !isFinishing()) {
            prepared = true;
            initViews();
            initData();
            loadData();
            onReady();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume follows every onResume, so without the flag onShow would fire on each
        // return to the screen.
        if (!shown && !isFinishing()) {
            shown = true;
            onShow();
        }
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void onReady() {
    }

    protected void onShow() {
    }

    public void openActivity(Class<?> activityClass) {
        // Starts the screen with a plain explicit intent: no extras and no flags.
        startActivity(new Intent(this, activityClass));
    }

    public void showToast(@StringRes int textId) {
        showToast(getText(textId));
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(@StringRes int textId) {
        showLoading(getText(textId));
    }

    /**
     * Covers the screen with a spinner and the text (none when null); touches are swallowed
     * until hideLoading().
     */
    public void showLoading(CharSequence text) {
        // The overlay is built once and reused; hideLoading only hides it, so later calls skip
        // creation.
        if (loadingView == null) {
            loadingView = createLoadingView();
        }
        // setContentView empties the content frame, so the overlay is put back when gone.
        if (loadingView.getParent() == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingTextView.setText(text);
        // A null or empty text hides the label, leaving just the spinner.
        loadingTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Raises the overlay above any views added to the content frame after it was attached.
        loadingView.bringToFront();
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            // Leaves the overlay attached, hidden, so the next showLoading only updates and shows
            // it.
            loadingView.setVisibility(View.GONE);
        }
    }

    private View createLoadingView() {
        FrameLayout mask = new FrameLayout(this);
        mask.setBackgroundColor(ContextCompat.getColor(this, R.color.loading_mask));
        // A clickable full-screen frame consumes taps, which is how touches are swallowed while
        // loading.
        mask.setClickable(true);

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundResource(R.drawable.bg_loading_box);
        // Padding is half the title bar height, and the label gets half of that again above it.
        int padding = getResources().getDimensionPixelSize(R.dimen.titlebar_height) / 2;
        box.setPadding(padding, padding, padding, padding);
        // The spinner layout is inflated with the box as parent for its layout params but not
        // attached, then added explicitly.
        box.addView(getLayoutInflater().inflate(R.layout.layout_loading, box, false));

        loadingTextView = new TextView(this);
        loadingTextView.setTextColor(ContextCompat.getColor(this, R.color.loading_text));
        loadingTextView.setPadding(0, padding / 2, 0, 0);
        box.addView(loadingTextView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mask.addView(box, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return mask;
    }
}
