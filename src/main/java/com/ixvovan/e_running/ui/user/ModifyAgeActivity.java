/*
 * Lets the user change the age stored in the session: onCreate fills the edit box with the current
 * age, and the title bar's OK menu runs save(). save() refuses empty input, closes without a
 * request when the number is unchanged, and otherwise sends it through AvatarApi. Only a
 * successful response updates and saves the cached User, posts AgeChangedEvent and closes the
 * screen; the request's Subscription is kept so onDestroy can cancel it.
 */
package com.ixvovan.e_running.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.AvatarApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.AgeChangedEvent;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.ClearEditView;
import com.ixvovan.e_running.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;

public class ModifyAgeActivity extends BaseActivity {
    private TitleBar titleBar;
    private ClearEditView ageEdit;
    /**
     * The age at screen open, which save() uses to skip the request when nothing changed.
     */
    private int age;
    /**
     * Set by modifyAge, and stays null until a save first reaches the network.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_age);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        ageEdit = (ClearEditView) findViewById(R.id.cev_modify_age);

        titleBar.setTitle(R.string.modify_age);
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

        age = UserSession.getUser().getAge();
        String ageValue = String.valueOf(age);
        ageEdit.setText(ageValue);
        // Puts the cursor after the last digit, e.g. after the 2 in "32".
        ageEdit.setSelection(ageValue.length());
    }


    private void save() {
        String ageText = ageEdit.getText().toString();

        if (ageText.length() == 0) {
            showToast(R.string.age_cannot_be_null);
        } else {
            // The text is parsed as a decimal int; e.g. "30" against a stored 30 closes the
            // screen, while "31" sends a request.
            int newAge = Integer.valueOf(ageText);

            if (newAge == age) {
                finish();
            } else {
                modifyAge(newAge);
            }
        }
    }

    private void modifyAge(final int newAge) {
        showLoading(getText(R.string.modifying));
        subscription = AvatarApi
                .modifyAge(newAge)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Items from the observable are cast to Base, and handleResponse does the
                        // success check.
                        handleResponse((Base) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the progress is hidden and the failure told, and the screen
                        // stays open so the user can save again.
                        hideLoading();
                        showToast(R.string.network_error);
                        e.printStackTrace();
                    }


                    public void handleResponse(Base response) {
                        hideLoading();

                        // A reply that ResponseChecker does not accept shows the server's message
                        // and keeps the screen open.
                        if (!ResponseChecker.isSuccess(response)) {
                            showToast(response.getMessage());
                        } else {
                            // The session user is updated and saved before the event is posted, so
                            // subscribers that read UserSession see the new age.
                            User user = UserSession.getUser();
                            user.setAge(newAge);
                            UserSession.saveUser(user);
                            EventBus.getDefault().post(new AgeChangedEvent(newAge));
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the callbacks from running hideLoading, showToast or finish on a
        // destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
