/*
 * Builds a download confirmation alert from texts kept in the argument Bundle, so the title,
 * message and labels survive recreation of the fragment. The confirm button calls the listener
 * given to setConfirmListener. The alert closes after either button. A null button label falls
 * back to the app's download string or the platform cancel string.
 */
package com.ixvovan.e_running.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixvovan.e_running.R;

/**
 * Asks before a download starts. The listener is not kept across recreation, so callers set it
 * again.
 */
public class DownloadConfirmDialog extends DialogFragment {

    public interface ConfirmListener {
        void onConfirm();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM_TEXT = "confirm_text";
    private static final String ARG_CANCEL_TEXT = "cancel_text";

    /**
     * This is a plain field, lost on recreation, so it stays null until the caller sets it again.
     */
    private ConfirmListener confirmListener;

    public static DownloadConfirmDialog newInstance(CharSequence title, CharSequence message) {
        // Passing null for both labels selects the default button texts.
        return newInstance(title, message, null, null);
    }

    /**
     * @param confirm null for "download"
     * @param cancel  null for "cancel"
     */
    public static DownloadConfirmDialog newInstance(CharSequence title, CharSequence message,
                                                    CharSequence confirm, CharSequence cancel) {
        DownloadConfirmDialog dialog = new DownloadConfirmDialog();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_MESSAGE, message);
        args.putCharSequence(ARG_CONFIRM_TEXT, confirm);
        args.putCharSequence(ARG_CANCEL_TEXT, cancel);
        dialog.setArguments(args);
        return dialog;
    }

    public DownloadConfirmDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Both are null when the short newInstance was used.
        CharSequence confirm = args.getCharSequence(ARG_CONFIRM_TEXT);
        CharSequence cancel = args.getCharSequence(ARG_CANCEL_TEXT);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE))
                .setPositiveButton(confirm != null ? confirm : getText(R.string.download),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The guard covers a listener not yet set again after recreation.
                                // The alert is dismissed either way, since this handler is given
                                // to the builder.
                                if (confirmListener != null) {
                                    confirmListener.onConfirm();
                                }
                            }
                        })
                .setNegativeButton(cancel != null ? cancel : getText(android.R.string.cancel), null)
                .create();
    }
}
