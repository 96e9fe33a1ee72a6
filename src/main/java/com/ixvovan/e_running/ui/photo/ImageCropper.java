package com.ixvovan.e_running.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts PhotoCropActivity for result; the result comes back through CropResultHandler.
 * The crop screen always makes a square JPEG (quality 90) of at most 640 px a side, so the aspect
 * ratio and size given here are not sent on.
 */
public class ImageCropper {
    static final int REQUEST_CODE = 0x0502;

    private final Activity activity;
    private Uri inputUri;
    private Uri outputUri;

    public ImageCropper(Activity activity) {
        this.activity = activity;
    }

    public ImageCropper setInputOutput(Uri inputUri, Uri outputUri) {
        this.inputUri = inputUri;
        this.outputUri = outputUri;
        return this;
    }

    public ImageCropper setAspectRatio(int aspectRatio) {
        return this;
    }

    public ImageCropper setSize(int size) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra("input_uri", inputUri);
        intent.putExtra("output_uri", outputUri);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
