/*
 * Checks an activity result and hands the cropped image's Uri to the callback only for a
 * successful result of the crop request.
 */
package com.ixvovan.e_running.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Reads PhotoCropActivity's result (started by ImageCropper); other results are left alone.
 */
public class CropResultHandler {

    public interface CropCallback {
        void onCropped(Uri uri);
    }

    public static void handleResult(int requestCode, int resultCode, Intent data, CropCallback callback) {
        // All three must hold: a cancelled crop, another request code or missing data never
        // reaches the callback.
        if (requestCode == ImageCropper.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            callback.onCropped((Uri) data.getParcelableExtra("photo_crop_uri"));
        }
    }
}
