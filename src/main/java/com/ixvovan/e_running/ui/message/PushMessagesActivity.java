/*
 * Shows the push messages stored by NewsRepository in a list and routes a tap on one to another
 * screen. loadData copies the repository's messages into the messages field, which the adapter
 * also reads. A MessageAddedEvent from EventBus and the title bar's menu action, which empties the
 * repository, both end in reloadMessages. That method refills the same list in place and notifies
 * the adapter. The activity registers on EventBus during onCreate and unregisters in onDestroy.
 */
package com.ixvovan.e_running.ui.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.data.NewsRepository;
import com.ixvovan.e_running.entity.PushMessage;
import com.ixvovan.e_running.event.MessageAddedEvent;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.coupon.CouponActivity;
import com.ixvovan.e_running.ui.recharge.RechargeActivity;
import com.ixvovan.e_running.ui.web.WebNavigator;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushMessagesActivity extends BaseActivity {
    /**
     * The adapter reads this same list, and it is only cleared and refilled, never reassigned, so
     * the adapter always sees the current contents.
     */
    private ArrayList<PushMessage> messages = new ArrayList<>();

    private TitleBar titleBar;
    private ListView listView;
    private TextView emptyView;

    private MessageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_messages);
        initialize();
    }

    private void initialize() {
        findViews();

        // bind data
        titleBar.setTitle(R.string.message_list);
        titleBar.setNavEnable(true);
        titleBar.setMenu(R.string.empty);

        // register callbacks
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                PushMessagesActivity.this.finish();
            }

            @Override
            public void onMenuClick() {
                PushMessagesActivity.this.clearMessages();
            }
        });

        // register eventbus
        EventBus.getDefault().register(this);
    }

    private void clearMessages() {
        // When nothing is listed, no repository call or reload happens.
        if (messages.size() != 0) {
            NewsRepository.getInstance(this).clear();
            reloadMessages();
        }
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        listView = (ListView) findViewById(R.id.lv_push_message_list);
        emptyView = (TextView) findViewById(R.id.tv_no_push_messages);
    }

    @Override
    protected void loadData() {
        // load messages
        ArrayList<PushMessage> messages = NewsRepository.getInstance(this).getMessages();
        this.messages.addAll(messages);

        // ListView shows emptyView instead of rows whenever the adapter reports zero items,
        // including right after a clear.
        listView.setEmptyView(emptyView);

        // bind message
        adapter = new MessageAdapter(this.messages);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the messages field directly, which matches because the adapter
                // was built on that same list.
                PushMessagesActivity.this.openMessage(position);
            }
        });
    }

    private void openMessage(int position) {
        PushMessage message = messages.get(position);
        String url = message.getUrl();
        // A null or empty url does nothing. "topUp" and "coupon" are matched exactly and
        // case-sensitively, and any other string is handed to WebNavigator.
        if (!TextUtils.isEmpty(url)) {
            switch (url) {
                case "topUp":
                    openActivity(RechargeActivity.class);
                    break;
                case "coupon":
                    openActivity(CouponActivity.class);
                    break;
                default:
                    new WebNavigator(this).setUrl(url).start();
                    break;
            }
        }
    }

    /**
     * MAIN mode delivers the event on the main thread, so touching the list and the adapter here
     * is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageAddedEvent(MessageAddedEvent event) {
        reloadMessages();
    }

    private void reloadMessages() {
        ArrayList<PushMessage> messages = NewsRepository.getInstance(this).getMessages();
        if (this.messages.size() > 0) {
            this.messages.clear();
        }
        this.messages.addAll(messages);
        // This needs loadData to have run first, because that is where adapter is created.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
