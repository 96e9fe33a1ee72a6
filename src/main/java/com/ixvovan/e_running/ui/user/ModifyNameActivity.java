/*
 * Lets the user change the display name kept in the session: onCreate puts the current name in the
 * edit box, and the OK menu runs save(). Empty text is refused, an unchanged name closes the
 * screen, and anything else goes to AvatarApi.modifyName. On a successful reply the cached User is
 * updated and saved, a NameChangedEvent is posted as a sticky event, and the screen closes;
 * onDestroy cancels a request still running.
 */
package com.ixvovan.e_running.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.AvatarApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.NameChangedEvent;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.ClearEditView;
import com.ixvovan.e_running.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;

public class ModifyNameActivity extends BaseActivity {
    private TitleBar titleBar;
    private ClearEditView nameEdit;
    /**
     * The name at screen open. It may be null, which both the cursor placement and save() allow
     * for.
     */
    private String name;
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        nameEdit = (ClearEditView) findViewById(R.id.cev_modify_name);

        titleBar.setTitle(R.string.modify_name);
        titleBar.setNavEnable(true);
        titleBar.setMenu(android.R.string.ok);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }

            @Override
            public void onMenuClick() {
                save();
            }
        });

        name = UserSession.getUser().getName();
        nameEdit.setText(name);
        // A null stored name puts the cursor at 0 instead of calling length() on null.
        nameEdit.setSelection(name != null ? name.length() : 0);
    }

    private void save() {
        String newName = nameEdit.getText().toString();

        if (newName.length() == 0) {
            showToast(R.string.name_cannot_be_null);
        } else if (!TextUtils.isEmpty(name) && name.equals(newName)){
            finish();
        } else {
            modifyName(newName);
        }
    }

    private void modifyName(final String newName) {
        showLoading(getText(R.string.modifying));
        subscription = AvatarApi
                .modifyName(newName)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((Base) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the progress is hidden, the network error is shown, and the
                        // screen stays open for another try.
                        hideLoading();
                        showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    public void handleResponse(Base base) {
                        hideLoading();

                        if (!ResponseChecker.isSuccess(base)) {
                            showToast(base.getMessage());
                        } else {
                            User user = UserSession.getUser();
                            user.setName(newName);
                            UserSession.saveUser(user);
                            // Posted sticky, unlike the age and gender events, so the latest
                            // NameChangedEvent stays on the default EventBus and a subscriber that
                            // registers later still receives it.
                            EventBus.getDefault().postSticky(new NameChangedEvent(newName));
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its callbacks do not run hideLoading, showToast or finish
        // after the activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
