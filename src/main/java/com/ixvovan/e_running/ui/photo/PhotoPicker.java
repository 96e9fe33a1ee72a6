package com.ixvovan.e_running.ui.photo;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts PhotoSelectActivity for one photo; the result comes back through PickResultHandler.
 */
public class PhotoPicker {
    static final int REQUEST_CODE = 0x0501;

    private final Activity activity;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * One photo, from the gallery or the camera.
     */
    public PhotoPicker pick() {
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("selectMode", 0);
        intent.putExtra("selectCount", 1);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
