/*
 * Shows a picture in a square crop frame and writes the cropped result to a location the caller
 * supplies. The caller's intent gives the source and target URIs, the compression format and the
 * quality. The Save menu stays disabled until the image listener reports a finished load, so
 * cropping can only start once there is a bitmap. Cropping runs through the library's asynchronous
 * callback, which finishes the activity with the result or with a toast. Animations are cancelled
 * in onStop and the image is released in onDestroy.
 */
package com.ixvovan.e_running.ui.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.AccelerateInterpolator;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.ui.base.BaseActivity;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.weiget.TitleBar;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

public class PhotoCropActivity extends BaseActivity {
    private TitleBar titleBar;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    /**
     * The input URI is the picture to show. The output URI is where the crop view writes the
     * cropped file, and it is also the value returned to the caller.
     */
    private Uri inputUri, outputUri;
    private Bitmap.CompressFormat compressFormat;
    private int compressQuality;
    /**
     * Wired into the crop view in onCreate. Only load completion and load failure matter here,
     * because rotation is turned off and scale changes need no reaction.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            // Enabling Save here is what lets onMenuClick assume that a bitmap exists.
            titleBar.setMenuEnable(true);
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            // A load failure gives no result and ends the screen, so the caller gets
            // RESULT_CANCELED.
            showToast(R.string.failed_to_load_image);
            finish();
        }

        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);

        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra("input_uri");
        outputUri = intent.getParcelableExtra("output_uri");
        // The quality defaults to 90 when the caller passes none.
        compressQuality = intent.getIntExtra("compress_quality", 90);
        // Only the value 0, which is also the default, selects JPEG. Any other number, such as 1,
        // selects PNG.
        compressFormat = intent.getIntExtra("compress_format", 0) == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        cropView = (UCropView) findViewById(R.id.ucv_crop);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        titleBar.setTitle(R.string.photo_crop);
        titleBar.setNavEnable(true);
        titleBar.setMenu(R.string.save);
        titleBar.setMenuEnable(false);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavClick() {
                finish();
            }

            @Override
            public void onMenuClick() {
                //其实到这里的时候图片已加载完毕，因为只有加载完毕后menu才会被设置为可用的
                cropAndSave();
            }
        });
        //用于初始化CropImageView
        cropImageView.setMaxBitmapSize(1024);
        // The maximum bitmap size has to be set before the URI is given, because loading starts
        // from setImageUri and uses that size limit.
        try {
            cropImageView.setImageUri(inputUri, outputUri);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.unable_to_open_the_picture_please_try_another_picture);
            finish();
        }
        // An aspect ratio of 1 with a 640 by 640 cap gives a square result of at most 640 pixels
        // per side. A larger selected area is scaled down to fit.
        cropImageView.setTargetAspectRatio(1);
        cropImageView.setMaxResultImageSizeX(640);
        cropImageView.setMaxResultImageSizeY(640);
        cropImageView.setRotateEnabled(false);
        cropImageView.setScaleEnabled(true);
        cropImageView.setTransformImageListener(transformListener);
        //用于初始化OverlayView
        overlayView.setFreestyleCropEnabled(false);
        overlayView.setShowCropGrid(false);
    }

    /**
     * A loading indicator covers the screen while the crop is encoded and written in the
     * background. Both callbacks hide it before they finish the activity.
     */
    private void cropAndSave() {
        showLoading(R.string.cropping);
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY) {
                hideLoading();
                Intent intent = new Intent();
                // The result carries the output URI taken from the intent, under the extra
                // "photo_crop_uri".
                intent.putExtra("photo_crop_uri", outputUri);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                hideLoading();
                t.printStackTrace();
                showToast(R.string.crop_failure);
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This null check covers an onStop that runs before onCreate has assigned the view.
        if (cropImageView != null) {
            cropImageView.cancelAllAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DisplayUtil.releaseImage(cropImageView);
    }
}
