/*
 * Lets the user pick a gender from a two-row list and save it to the server and the session.
 * GenderAdapter shows the GenderOption rows, and its view holders draw a checked or unchecked
 * circle. A click updates the visible rows directly and stores the chosen id both in
 * selectedGender and in the adapter, so a later rebind shows the same choice. save() compares the
 * choice with the value at screen open and only then calls AvatarApi. A successful reply updates
 * the cached User, posts GenderChangedEvent and closes the screen, and onDestroy cancels a request
 * still running.
 */
package com.ixvovan.e_running.ui.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import rx.Subscriber;
import rx.Subscription;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.api.AvatarApi;
import com.ixvovan.e_running.api.ResponseChecker;
import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.event.GenderChangedEvent;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.TitleBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ModifyGenderActivity extends BaseActivity {
    private TitleBar titleBar;
    private ListView genderList;
    private ArrayList<GenderOption> genderOptions;
    private GenderAdapter adapter;
    /**
     * The gender id at screen open; save() closes without a request while the choice still equals
     * it.
     */
    private int originalGender;
    /**
     * The id of the chosen option, where 0 means none has been chosen.
     */
    private int selectedGender;
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modufy_gender);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        genderList = (ListView) findViewById(R.id.lv_gender_list);

        titleBar.setTitle(R.string.modify_gender);
        titleBar.setMenu(android.R.string.ok);
        titleBar.setNavEnable(true);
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

        genderOptions = createGenderOptions();
        // Both start from the stored gender, so a stored 0, or any id other than 1 or 2, leaves
        // every row unchecked until the user taps one.
        selectedGender = originalGender = UserSession.getUser().getGender();
        adapter = new GenderAdapter(genderOptions, selectedGender);
        genderList.setAdapter(adapter);
        genderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the clicked row shows as checked
                int count = parent.getCount();
                for (int i = 0; i < count; ++i) {
                    // Each visible child's tag is the GenderViewHolder set in getView, so its
                    // check mark can be changed without rebinding the adapter.
                    GenderAdapter.GenderViewHolder holder = (GenderAdapter.GenderViewHolder) parent.getChildAt(i).getTag();
                    holder.setChecked(i == position);
                }
                // The id comes from the option, not the row position: position 1 maps to id 2.
                ModifyGenderActivity.this.selectedGender = genderOptions.get(position).getId();
                // The adapter's copy has to follow, because getView binds every row against
                // mSelectedGender; without it a rebind would show the old choice.
                adapter.mSelectedGender = selectedGender;
            }
        });
    }

    private void save() {
        // E.g. stored 0 with no tap asks for a choice; stored 1 with the male row still chosen
        // just closes; stored 1 then the female row tapped sends 2.
        if (selectedGender == 0) {
            showToast(R.string.please_select_gender);
        } else if (selectedGender == originalGender){
            finish();
        }else {
            modifyGender();
        }
    }

    private void modifyGender() {
        // Copied into a final local so the callback saves the value that was actually sent, even
        // if another row is tapped while the request runs.
        final int gender = selectedGender;
        showLoading(getText(R.string.modifying));
        subscription = AvatarApi
                .modifyGender(gender)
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
                        // On error the progress is hidden and the failure told, and the screen
                        // stays open for another attempt.
                        hideLoading();
                        showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    public void handleResponse(Base base) {
                        hideLoading();

                        if (!ResponseChecker.isSuccess(base)) {
                            showToast(base.getMessage());
                        } else {
                            // The session is updated and saved before the event is posted, so
                            // subscribers that read UserSession see the new gender.
                            User user = UserSession.getUser();
                            user.setGender(gender);
                            UserSession.saveUser(user);
                            EventBus.getDefault().post(new GenderChangedEvent(gender));
                            finish();
                        }
                    }
                });
    }
    /**
     * Builds the fixed option list: id 1 with the male label and id 2 with the female label. These
     * ids are what gets sent to the server and compared with the stored gender.
     */
    private ArrayList<GenderOption> createGenderOptions() {
        ArrayList<GenderOption> options = new ArrayList<GenderOption>();
        options.add(new GenderOption(1, getText(R.string.male)));
        options.add(new GenderOption(2, getText(R.string.female)));

        return options;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its callbacks do not touch the destroyed screen.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Adapter over the fixed option list; item ids are simply row positions, and the activity
     * writes mSelectedGender directly on each click.
     */
    private static class GenderAdapter extends BaseAdapter {

        private ArrayList<GenderOption> mOptions;
        private int mSelectedGender;

        /**
         * The selection is set when the adapter is built and on each click, and is used every time
         * a row is bound.
         */
        private GenderAdapter(ArrayList<GenderOption> options, int selectedSex) {
            mOptions = options;
            mSelectedGender = selectedSex;
        }

        @Override
        public int getCount() {
            return mOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        public GenderOption getOption(int position) {
            return mOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GenderViewHolder viewHolder = null;

            // A new row is a bare CheckedTextView built in code. Its holder is stored as the view
            // tag so that recycled views and the click handler can find it again.
            if (convertView == null) {
                viewHolder = GenderViewHolder.create(parent);
                convertView = viewHolder.getView();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GenderViewHolder) convertView.getTag();
            }

            viewHolder.bind(getOption(position), mSelectedGender);

            return convertView;
        }

        /**
         * Holds one row's CheckedTextView and both check-mark drawables, loaded once per row so
         * that toggling only swaps the drawable.
         */
        private static class GenderViewHolder {
            private CheckedTextView checkedTextView;
            private Drawable checkedDrawable;
            private Drawable uncheckedDrawable;

            private static GenderViewHolder create(ViewGroup parent) {
                return new GenderViewHolder(parent.getContext());
            }

            private GenderViewHolder(Context context) {
                checkedTextView = new CheckedTextView(context);
                // Rows are 48 dp tall with 16 dp of side padding, converted to pixels by
                // DisplayUtil.
                checkedTextView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dp2px(48.0f)));
                checkedTextView.setGravity(Gravity.CENTER_VERTICAL);
                int horizontalPadding = DisplayUtil.dp2px(16.0f);
                checkedTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                checkedTextView.setBackgroundColor(Color.WHITE);
                checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_circle_green_checked);
                uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_circle_green_unchecked);
            }

            private void bind(GenderOption option, int selectedGender) {
                checkedTextView.setText(option.getLabel());
                // A row shows as checked only when its id equals the selected id.
                setChecked(selectedGender == option.getId());
            }

            private View getView() {
                return checkedTextView;
            }

            private void setChecked(boolean checked) {
                // The check state shows only through which drawable is set as the check mark; the
                // CheckedTextView's own checked flag is left unchanged.
                checkedTextView.setCheckMarkDrawable(checked ? checkedDrawable : uncheckedDrawable);
            }
        }
    }

    /**
     * Pairs the id sent to the server with the label shown in the row; both are set once in the
     * constructor.
     */
    private static class GenderOption {
        private int id;
        private CharSequence label;

        private GenderOption(int id, CharSequence label) {
            this.id = id;
            this.label = label;
        }

        int getId() {
            return id;
        }

        CharSequence getLabel() {
            return label;
        }
    }
}
