/*
 * Hosts the multi-image selector fragment and returns the chosen file paths to the caller as a
 * string list, together with the caller's tag echoed back. Mode 1 is multi-select, and any other
 * value is treated as single-select. In multi-select mode the fragment callbacks keep the shared
 * selectedPaths list up to date. Picking a single image or taking a photo appends that path and
 * finishes at once with RESULT_OK. Paths the caller already selected are passed in and shown as
 * preselected.
 */
package com.ixvovan.e_running.ui.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.weiget.TitleBar;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

public class PhotoSelectActivity extends BaseActivity implements MultiImageSelectorFragment.Callback {
    private TitleBar titleBar;
    private int selectMode;
    private boolean isMultiMode;
    /**
     * This is the maximum number of images the fragment lets the user pick. It defaults to 1.
     */
    private int selectCount;
    /**
     * The tag is opaque here. It is only copied back into each result so the caller can tell which
     * request the result answers.
     */
    private CharSequence tag;
    //已经选择的图片列表，用于多选时使已被选择的图片反选，或传递给上一个activity用于显示
    private ArrayList<String> selectedPaths;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);

        Intent intent = getIntent();
        selectMode = intent.getIntExtra("selectMode", 0);
        tag = intent.getCharSequenceExtra("tag");
        selectCount = intent.getIntExtra("selectCount", 1);
        selectedPaths = intent.getStringArrayListExtra("selected_photo_paths");
        // An empty list stands in when the caller sends no previous selection, so the add and
        // contains calls never meet a null list.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }

        isMultiMode = selectMode == 1;
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.select_photo);
        titleBar.setNavEnable(true);
        if (isMultiMode) {
            // A Done menu only appears in multi-select mode. Single-select finishes on the first
            // pick.
            titleBar.setMenu(R.string.done);
        }
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }
        });

        //如果为横竖屏切换，则不创建和重新添加该fragment
        if (savedInstanceState == null) {
            // The fragment gets the count, the mode and the preselected paths. The same
            // selectedPaths list is sent as "default_list", so the fragment's initial selection
            // matches what this activity will return.
            MultiImageSelectorFragment photoSelectFragment = new MultiImageSelectorFragment();
            Bundle args = new Bundle();
            args.putInt("max_select_count", selectCount);
            args.putInt("select_count_mode", selectMode);
            //显示拍照图标
            args.putBoolean("show_camera", true);
            args.putStringArrayList("default_list", selectedPaths);
            photoSelectFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_photos_frame, photoSelectFragment).commit();
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onSingleImageSelected(String path) {
        //单选模式回调
        Intent intent = new Intent();
        // The new path is added after any paths the caller passed in. For example, an input of
        // [a.jpg] with a pick of b.jpg returns [a.jpg, b.jpg].
        selectedPaths.add(path);
        intent.putStringArrayListExtra("selected_photo_paths", selectedPaths);
        intent.putExtra("tag", tag);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        //多选时的回调，选中某一张图片时触发
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    @Override
    public void onImageUnselected(String path) {
        //多选时的回调，取消选中某一张图片时触发
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
    }

    @Override
    public void onCameraShot(File file) {
        //拍照
        if (file != null) {
            //通知系统相册更新图片
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Intent intent = new Intent();
            // The photo counts as the selection right away, using the same append-and-return path
            // as a single pick.
            selectedPaths.add(file.getAbsolutePath());
            intent.putStringArrayListExtra("selected_photo_paths", selectedPaths);
            intent.putExtra("tag", tag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
