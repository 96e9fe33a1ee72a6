/*
 * Encodes text as a QR or Code 128 image with ZXing, using UTF-8 and a 1-module margin.
 */
package com.ixvovan.e_running.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodes {

    /**
     * A black-on-white QR code of the text, px by px.
     */
    public static Bitmap createQrCode(String text, int px) {
        return create(text, BarcodeFormat.QR_CODE, px, px);
    }

    /**
     * A black-on-white bar code (Code 128) of the text, width by height.
     */
    public static Bitmap createBarCode(String text, int width, int height) {
        return create(text, BarcodeFormat.CODE_128, width, height);
    }

    private static Bitmap create(String text, BarcodeFormat format, int w, int h) {
        // EnumMap keyed by the hint type, as MultiFormatWriter accepts any map of hints.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Keeps a 1-module white border around the code inside the requested size.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(text, format, w, h, hints);
        } catch (WriterException e) {
            // An encoding failure, such as text the format cannot hold, reaches the caller as an
            // unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        // The bitmap takes the matrix's own size, which can differ from the w and h requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: in a 100-wide matrix, x=3, y=2 lands at 2*100+3 = 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 is used so the opaque black and white values are stored as given.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
