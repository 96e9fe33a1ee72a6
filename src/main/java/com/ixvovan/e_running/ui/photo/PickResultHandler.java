/*
 * Unpacks the photo picker's result from an activity result and passes the chosen paths and tag to
 * the callback. Any other request code, a cancel or a missing intent is ignored, so callers may
 * pass every result through.
 */
package com.ixvovan.e_running.ui.photo;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Reads PhotoSelectActivity's result (started by PhotoPicker); other results are left alone.
 */
public class PickResultHandler {

    public interface PickCallback {
        void onPicked(ArrayList<String> photos, CharSequence tag);
    }

    public static void handleResult(int requestCode, int resultCode, Intent data, PickCallback callback) {
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            callback.onPicked(data.getStringArrayListExtra("selected_photo_paths"), data.getCharSequenceExtra("tag"));
        }
    }
}
