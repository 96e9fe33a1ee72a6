/*
 * Shows the user's feedback messages as a paged list and sends new ones. Page 0 is requested on
 * show, and higher pages are requested when the list is scrolled near its top. Each page is
 * reversed and inserted above the rows already shown. A loadingInProgress flag keeps page loads to
 * one at a time. initialLoaded, set when the first load completes, gates the input, list
 * visibility, scroll paging and tap-to-retry. A send disables the input until the call ends, and
 * on success adds the sent text at the end of the list. Both subscriptions are dropped in
 * onDestroy.
 */
package com.ixvovan.e_running.ui.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.FeedbackSender;
import com.ixvovan.e_running.api.FeedbackLoader;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.FeedbackContent;
import com.ixvovan.e_running.entity.FeedbackContents;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.LoadingView;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;

public class FeedbackActivity extends BaseActivity implements TextWatcher {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        titleBar = findViewById(R.id.titlebar);
        listView = findViewById(R.id.lv_feedback_content);
        loadingView = findViewById(R.id.lv_loading_feedback_content);
        sendingView = findViewById(R.id.tv_sending);
        contentInput = findViewById(R.id.et_content);
        sendButton = findViewById(R.id.tv_send);

        titleBar.setNavEnable(true);
        titleBar.setTitle(R.string.feedback);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        adapter = new FeedbackAdapter(this, feedbackList);
        listView.setAdapter(adapter);
        // onScroll fires many times during one scroll; loadFeedbacks ignores each call while a
        // load runs, so only one request for the next page goes out.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging waits for the first load and stops for good once an empty page sets
                // hasMore false.
                if (initialLoaded && hasMore) {
                    if (view.getFirstVisiblePosition() <= 3) {
                        // near the top: load the next (older) page
                        loadFeedbacks(currentPage + 1);
                    }
                }
            }
        });

        // A tap retries only before the first load has finished, restoring the text and progress
        // that onError replaced.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!initialLoaded) {
                    loadingView.setText(R.string.loading);
                    loadingView.showProgress();
                    loadFeedbacks(0);
                }
            }
        });

        contentInput.addTextChangedListener(this);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback(contentInput.getText().toString());
            }
        });
    }



    @Override
    protected void onShow() {
        super.onShow();
        // The first page is requested from a posted task.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                loadFeedbacks(0);
            }
        });
    }

    private void loadFeedbacks(int page) {
        if (!loadingInProgress) {
            loadingInProgress = true;
            // requestPage holds the page of the running request so that onResult can move
            // currentPage to it when items arrive; only requests for pages above 0 call show()
            // here.
            requestPage = page;

            if (requestPage > 0) {
                if (requestPage == 1) {
                    // The loading-more text is set for page 1 and left unchanged for pages 2 and
                    // up.
                    loadingView.setText(R.string.loading_more);
                }
                loadingView.show();
            }

            loadSubscription = FeedbackLoader.load(UserSession.getUserId(), page).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    onResult((Base<FeedbackContents>) o);
                }

                @Override
                public void onCompleted() {
                    // This runs for any completed request, including one whose response was not a
                    // success. A refused first page (nothing shown, paging not ended) is left as
                    // after an error, for a tap to retry; else the first load enables input and
                    // reveals the list.
                    if (!initialLoaded && feedbackList.isEmpty() && hasMore) {
                        onError(null);
                        return;
                    }
                    // Example: a first page that succeeds but is empty sets hasMore false, so this
                    // branch still runs and shows an empty list with input enabled.
                    if (!initialLoaded) {
                        initialLoaded = true;
                        contentInput.setEnabled(true);
                        listView.setVisibility(View.VISIBLE);
                    }
                    loadingView.hide();
                    loadingInProgress = false;
                }

                @Override
                public void onError(Throwable e) {
                    // After the first load a tap no longer retries, but currentPage was not moved,
                    // so the next scroll near the top asks for the same page again.
                    loadingInProgress = false;
                    loadingView.setText(R.string.click_to_retry);
                    loadingView.hideProgress();
                }

                public void onResult(Base<FeedbackContents> base) {
                    if (!ResponseChecker.isSuccess(base)) {
                        FeedbackActivity.this.showToast(base.getMessage());
                    } else {
                        FeedbackContents data = base.getData();
                        ArrayList<FeedbackContent> list = data.getFeedbackList();
                        int itemCount = list.size();
                        if (itemCount > 0) {
                            // reverse the page and prepend it above the items already shown
                            ArrayList<FeedbackContent> contents = new ArrayList<>();
                            // Example: with [m, n] shown and page items [x, y, z], the list
                            // becomes [z, y, x, m, n].
                            for (int i = itemCount - 1; i >=0; i--) {
                                contents.add(list.get(i));
                            }
                            feedbackList.addAll(0, contents);
                            adapter.notifyDataSetChanged();
                            if (!initialLoaded) {
                                // Only the first page sets the selection, to the last row; later
                                // pages do not set one.
                                listView.setSelection(feedbackList.size() - 1);
                            }
                            // currentPage moves only when a page had items, so the next scroll
                            // request is one past the last non-empty page.
                            currentPage = requestPage;
                        } else {
                            // Nothing sets hasMore back to true, so no page is requested again
                            // from scrolling.
                            hasMore = false;
                        }
                    }
                }
            });
        }
    }

    private void sendFeedback(String message) {
        // Empty text is ignored; typing text that trims to nothing disables the button through
        // afterTextChanged.
        if (!TextUtils.isEmpty(message)) {
            // Input and button stay disabled until the send ends, so one message is sent at a
            // time.
            contentInput.setEnabled(false);
            sendButton.setEnabled(false);
            sendingView.setVisibility(View.VISIBLE);
            postFeedback(message);
        }
    }

    private void postFeedback(String message) {
        // The sent text is kept because the success handler clears the input before adding the
        // message.
        pendingMessage = message;

        sendSubscription = FeedbackSender.send(pendingMessage, "").subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onResult((Base) o);
            }

            @Override
            public void onCompleted() {
                // The button is left alone here: on success, clearing the input runs
                // afterTextChanged, which disables it, and a refused send re-enables it in
                // onResult.
                contentInput.setEnabled(true);
                sendingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                contentInput.setEnabled(true);
                sendButton.setEnabled(true);
                sendingView.setVisibility(View.GONE);
                e.printStackTrace();
            }

            public void onResult(Base base) {
                if (!ResponseChecker.isSuccess(base)) {
                    FeedbackActivity.this.showToast(base.getMessage());
                    // As on error, the refused text is kept to be sent again.
                    sendButton.setEnabled(true);
                } else {
                    contentInput.setText("");
                    // The sent message is added locally with type 0 at the end of the list,
                    // without reloading any pages, and then scrolled into view.
                    FeedbackContent content = new FeedbackContent();
                    content.setType(0);
                    content.setMessage(pendingMessage);
                    feedbackList.add(content);
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(feedbackList.size() - 1);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This also runs when a successful send clears the input, which disables the button.
        sendButton.setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    protected void onDestroy() {
        // Both requests are dropped so that no callback touches views after destroy; the list is
        // then emptied and the adapter told.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (sendSubscription != null && !sendSubscription.isUnsubscribed()) {
            sendSubscription.unsubscribe();
        }
        if (feedbackList.size() > 0) {
            feedbackList.clear();
            adapter.notifyDataSetChanged();
        }
        super.onDestroy();
    }


    private TitleBar titleBar;

    private ListView listView;

    private LoadingView loadingView;

    private TextView sendingView;

    private EditText contentInput;

    private TextView sendButton;

    private FeedbackAdapter adapter;

    /**
     * Guard in loadFeedbacks: set when a page request starts, cleared by onCompleted or onError.
     */
    private boolean loadingInProgress;

    /**
     * Set once, by the first load that completes without the retry case in onCompleted.
     */
    private boolean initialLoaded;

    /**
     * Starts true so paging can begin; the first empty page sets it false.
     */
    private boolean hasMore = true;

    private int requestPage;

    /**
     * Last page that returned items; starts at 0.
     */
    private int currentPage;

    /**
     * Text of the send in progress.
     */
    private String pendingMessage;

    private Subscription sendSubscription;

    private Subscription loadSubscription;

    private ArrayList<FeedbackContent> feedbackList = new ArrayList<>();
}
