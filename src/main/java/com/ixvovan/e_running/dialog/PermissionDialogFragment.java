/*
 * Shows one alert that lists the denied permissions by readable group name and offers a settings
 * button and a leave button. newInstance stores the texts and permission names in the argument
 * Bundle and makes the dialog not cancelable. onCreateDialog maps each permission through
 * readableName, keeps each resulting name once, and puts each on its own line under a fixed
 * message. Each button only forwards to its listener when one has been set.
 */
package com.ixvovan.e_running.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixvovan.e_running.R;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Names the permissions still denied and offers the app's settings page or leaving. Back does
 * not close it: one of the two must be chosen.
 */
public class PermissionDialogFragment extends DialogFragment {

    public interface OnSettingsClickListener {
        void onSettingsClick();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_PERMISSIONS = "permissions";
    private static final String ARG_SETTINGS_TEXT = "settings_text";
    private static final String ARG_CANCEL_TEXT = "cancel_text";

    /**
     * Both listeners are plain fields, so they are null after recreation until the caller sets
     * them again.
     */
    private OnSettingsClickListener onSettingsClickListener;
    private OnCancelListener onCancelListener;

    /**
     * @param deniedPermissions permission names, e.g. "android.permission.READ_PHONE_STATE"
     */
    public static PermissionDialogFragment newInstance(CharSequence title, CharSequence[] deniedPermissions,
                                                       CharSequence settingsText, CharSequence cancelText) {
        PermissionDialogFragment dialog = new PermissionDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequenceArray(ARG_PERMISSIONS, deniedPermissions);
        args.putCharSequence(ARG_SETTINGS_TEXT, settingsText);
        args.putCharSequence(ARG_CANCEL_TEXT, cancelText);
        dialog.setArguments(args);
        // Not cancelable, so back and outside touches do nothing and only the two buttons close
        // the dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    public PermissionDialogFragment setOnSettingsClickListener(OnSettingsClickListener listener) {
        onSettingsClickListener = listener;
        return this;
    }

    public PermissionDialogFragment setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // One line per permission group, in the order asked.
        Set<CharSequence> names = new LinkedHashSet<>();
        // The permissions array must not be null, or this loop throws.
        for (CharSequence permission : args.getCharSequenceArray(ARG_PERMISSIONS)) {
            // The coarse and fine location permissions map to the same name, so the LinkedHashSet
            // keeps it once. For example, coarse, fine and phone give two lines: location, then
            // phone.
            names.add(readableName(String.valueOf(permission)));
        }
        // The message starts from the fixed text, and each name is appended after a newline.
        StringBuilder message = new StringBuilder(getText(R.string.permission_dialog_message));
        for (CharSequence name : names) {
            message.append('\n').append(name);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(message)
                .setPositiveButton(args.getCharSequence(ARG_SETTINGS_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alert closes on its own after either button, and the listener
                        // decides what happens next.
                        if (onSettingsClickListener != null) {
                            onSettingsClickListener.onSettingsClick();
                        }
                    }
                })
                .setNegativeButton(args.getCharSequence(ARG_CANCEL_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancelListener != null) {
                            onCancelListener.onCancel();
                        }
                    }
                })
                .create();
    }

    /**
     * Any permission not in the switch is shown by its raw name.
     */
    private CharSequence readableName(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            // Fall-through: both location permissions share one name, as do both storage
            // permissions.
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return getText(R.string.permission_location);
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return getText(R.string.permission_storage);
            case Manifest.permission.READ_PHONE_STATE:
                return getText(R.string.permission_phone);
            default:
                return permission;
        }
    }
}
