/*
 * Shows the signed-in user's avatar, name, age and gender from UserSession and lets each be
 * changed. Name, age and gender are edited in separate activities, and changes reach this screen
 * as EventBus events that update the text views on the main thread; registration happens in
 * onCreate and is undone in onDestroy. An avatar change runs pick, crop, then upload:
 * onActivityResult passes the pick result to ImageCropper, which writes into a fixed private file.
 * The cropped file then goes to uploadAvatar, which uploads it, fetches the user again, saves it
 * to the session and posts AvatarChangedEvent. The upload subscription is kept so onDestroy can
 * cancel it.
 */
package com.ixvovan.e_running.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import com.jakewharton.rxbinding.view.RxView;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.AvatarApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.api.UserApi;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.AgeChangedEvent;
import com.ixvovan.e_running.event.AvatarChangedEvent;
import com.ixvovan.e_running.event.GenderChangedEvent;
import com.ixvovan.e_running.event.NameChangedEvent;
import com.ixvovan.e_running.image.ImageLoader;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.ui.photo.CropResultHandler;
import com.ixvovan.e_running.ui.photo.ImageCropper;
import com.ixvovan.e_running.ui.photo.PhotoPicker;
import com.ixvovan.e_running.ui.photo.PickResultHandler;
import com.ixvovan.e_running.weiget.AvatarView;
import com.ixvovan.e_running.weiget.OptionButton;
import com.ixvovan.e_running.weiget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivity {

    private TitleBar titleBar;

    private OptionButton avatarButton;
    private OptionButton nameButton;
    private OptionButton ageButton;
    private OptionButton genderButton;

    private AvatarView avatarView;
    private TextView nameText;
    private TextView ageText;
    private TextView genderText;

    /**
     * avatarUri and avatarFile are created together the first time getCropUri runs and reused
     * after that, so every crop writes to the same file.
     */
    private Uri avatarUri;
    private File avatarFile;

    /**
     * Holds only the most recent upload chain, so onDestroy can stop its callbacks from touching
     * views after the activity is gone.
     */
    private Subscription uploadSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        initViews();
        bindEvents();
        updateUser();

        // Registered after the views exist, because the event handlers write straight into the
        // text views.
        EventBus.getDefault().register(this);
    }

    protected void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        avatarButton = (OptionButton) findViewById(R.id.ob_avatar);
        nameButton = (OptionButton) findViewById(R.id.ob_name);
        ageButton = (OptionButton) findViewById(R.id.ob_age);
        genderButton = (OptionButton) findViewById(R.id.ob_gender);

        avatarView = (AvatarView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        ageText = (TextView) findViewById(R.id.tv_age);
        genderText = (TextView) findViewById(R.id.tv_gender);

        titleBar.setTitle(R.string.user_info);
        titleBar.setNavEnable(true);
    }

    private void bindEvents() {
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        // throttleFirst passes the first click and drops further clicks for the next 500 ms, so a
        // double tap opens the picker or an editor only once.
        RxView.clicks(avatarButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openAvatarPicker();
            }
        });

        RxView.clicks(nameButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openNameEditor();
            }
        });

        RxView.clicks(ageButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openAgeEditor();
            }
        });

        RxView.clicks(genderButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openGenderEditor();
            }
        });
    }

    private void openAvatarPicker() {
        new PhotoPicker(this).pick().start();
    }

    private void openNameEditor() {
        openActivity(ModifyNameActivity.class);
    }

    private void openAgeEditor() {
        openActivity(ModifyAgeActivity.class);
    }

    private void openGenderEditor() {
        openActivity(ModifyGenderActivity.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameChangedEvent(NameChangedEvent event) {
        nameText.setText(event.getName());
        // If the event was posted sticky, removing it stops it being delivered again to the next
        // subscriber that registers.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgeChangedEvent(AgeChangedEvent event) {
        // Formats with the device locale, so an age of 25 shows as "25" in that locale's digits.
        ageText.setText(String.format(Locale.getDefault(), "%d", event.getAge()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderChangedEvent(GenderChangedEvent event) {
        // A gender of 1 shows male; any other value, 0 included, shows female.
        genderText.setText(event.getGender() == 1 ? R.string.male : R.string.female);
    }

    private void updateUser() {
        // Reads the user held by UserSession; nothing is fetched from the network here.
        User user = UserSession.getUser();
        showUser(user);
    }

    private void showUser(User user) {
        String avatar = user.getAvatar();
        // A null or empty avatar URL falls back to the bundled default image.
        if (TextUtils.isEmpty(avatar)) {
            ImageLoader.load(this, avatarView, R.drawable.ic_default_avatar_circle);
        } else {
            ImageLoader.load(this, avatarView, avatar);
        }
        nameText.setText(user.getName());
        // Appending "" turns the age into text, so the CharSequence overload of setText is used
        // rather than the resource-id one.
        ageText.setText(user.getAge() + "");
        genderText.setText(user.getGender() == 1 ? R.string.male : R.string.female);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is offered to both handlers in turn; the pick handler starts a crop, and the
        // crop's own result comes back through a later call to this method.
        PickResultHandler.handleResult(requestCode, resultCode, data, new PickResultHandler.PickCallback() {
            @Override
            @SuppressLint("WrongConstant")
            public void onPicked(ArrayList<String> photos, CharSequence tag) {
                // Only the first picked photo is used, wrapped as a file Uri for the cropper.
                Uri inputUri = Uri.fromFile(new File(photos.get(0)));
                // The cropper writes its output to getCropUri(), which clears any earlier crop
                // first.
                new ImageCropper(UserInfoActivity.this)
                        .setInputOutput(inputUri, getCropUri())
                        .setAspectRatio(0)
                        .setSize(100)
                        .start();
            }
        });

        CropResultHandler.handleResult(requestCode, resultCode, data, new CropResultHandler.CropCallback() {
            @Override
            public void onCropped(Uri uri) {
                String path = uri.getPath();
                // An empty path means there is no file to send, so no upload starts.
                if (!TextUtils.isEmpty(path)) {
                    uploadAvatar(path);
                }
            }
        });
    }

    private Uri getCropUri() {
        // Built once in the app's private files directory under the fixed name crop_avatar.jpg.
        if (null == avatarUri) {
            avatarFile = new File(getFilesDir().getPath(), "crop_avatar.jpg");
            avatarUri = Uri.fromFile(avatarFile);
        }
        // 删除旧的文件
        if (avatarFile.exists()) {
            avatarFile.delete();
        }

        return avatarUri;
    }

    private void uploadAvatar(String path) {
        // Each outcome below calls hideLoading: a failed upload response in flatMap, onError, and
        // onNext.
        showLoading(R.string.uploading_avatar);
        // The upload runs first; only when its response passes ResponseChecker is the user fetched
        // again, so the new avatar URL comes from the server.
        uploadSubscription = AvatarApi.upload(new File(path))
                .flatMap(new Func1<Base, Observable<Base<User>>>() {
                    @Override
                    public Observable<Base<User>> call(Base result) {
                        // On a failed upload, the server's message is shown and the user is not
                        // fetched.
                        if (!ResponseChecker.isSuccess(result)) {
                            hideLoading();
                            showToast(result.getMessage());
                            return null;
                        }
                        return UserApi.getUser();
                    }
                }).subscribe(new Subscriber<Base<User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Base<User> result) {
                        hideLoading();
                        // This check is for the user fetch; its failure message is shown and
                        // nothing is updated.
                        if (!ResponseChecker.isSuccess(result)) {
                            showToast(result.getMessage());
                            return;
                        }
                        // With no user data, the screen and session stay as they were, though
                        // loading is already hidden.
                        if (result.getData() != null) {
                            User user = result.getData();
                            ImageLoader.load(UserInfoActivity.this, avatarView, user.getAvatar());
                            // Saving to the session lets later reads, such as updateUser, see the
                            // new avatar.
                            UserSession.saveUser(user);
                            // 更新用户头像
                            EventBus.getDefault().post(new AvatarChangedEvent());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an upload still in flight, so none of its callbacks reach this destroyed
        // activity.
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed())
            uploadSubscription.unsubscribe();
        // 注销事件订阅者
        EventBus.getDefault().unregister(this);
    }
}
