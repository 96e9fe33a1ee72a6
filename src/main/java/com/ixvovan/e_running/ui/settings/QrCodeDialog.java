/*
 * Shows a dialog with a QR code that encodes the fixed DOWNLOAD_URL, drawn at 200 dp by QrCodes
 * when the dialog is created, and an OK button that only closes it.
 */
package com.ixvovan.e_running.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.util.DisplayUtil;
import com.ixvovan.e_running.util.QrCodes;

/**
 * The QR code of the app's download page, for another phone to scan.
 */
public class QrCodeDialog extends DialogFragment {

    private static final String DOWNLOAD_URL = "http://www.transit-app.example";

    public static QrCodeDialog newInstance() {
        return new QrCodeDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_qr_code, null);
        ImageView qrCodeView = view.findViewById(R.id.iv_qr_code);
        // The bitmap is generated on the main thread each time the dialog is created, including
        // when it is recreated after a configuration change.
        qrCodeView.setImageBitmap(QrCodes.createQrCode(DOWNLOAD_URL, DisplayUtil.dp2px(200)));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scan_download)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
