/*
 * Shows a message with a confirm button and, if asked for, a cancel button, with all texts kept in
 * the argument Bundle. The confirm handler is set in onStart, after the alert exists, so the
 * button no longer closes the alert by itself. It calls the listener and dismisses only while the
 * fragment is cancelable. setDismissible therefore controls both back and the confirm button.
 */
package com.ixvovan.e_running.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A message to read, with a confirm button (and a cancel button if asked for). Once made not
 * dismissible, neither back nor confirm closes it.
 */
public class PromptDialog extends DialogFragment {

    public interface ConfirmListener {
        void onConfirm();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CONFIRM_TEXT = "confirm_text";
    private static final String ARG_SHOW_CANCEL = "show_cancel";

    private ConfirmListener confirmListener;

    public static PromptDialog newInstance(String message) {
        // No title, the plain OK label and no cancel button.
        return newInstance(null, message, null, false);
    }

    /**
     * @param confirmText null for the plain OK
     */
    public static PromptDialog newInstance(String title, String content, CharSequence confirmText, boolean showCancel) {
        PromptDialog dialog = new PromptDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putCharSequence(ARG_CONFIRM_TEXT, confirmText);
        args.putBoolean(ARG_SHOW_CANCEL, showCancel);
        dialog.setArguments(args);
        return dialog;
    }

    public PromptDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public void setDismissible(boolean dismissible) {
        // The click handler set in onStart reads this same flag through isCancelable, so this also
        // decides whether confirm closes the dialog.
        setCancelable(dismissible);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CharSequence confirmText = args.getCharSequence(ARG_CONFIRM_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_CONTENT))
                .setPositiveButton(confirmText != null ? confirmText : getText(android.R.string.ok), null);
        if (args.getBoolean(ARG_SHOW_CANCEL)) {
            // Cancel keeps the builder's default handling, so it closes the alert even after
            // setDismissible(false).
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                        // With setDismissible(false) the prompt stays open after confirm, whatever
                        // the listener did.
                        if (isCancelable()) {
                            dismissAllowingStateLoss();
                        }
                    }
                });
    }
}
