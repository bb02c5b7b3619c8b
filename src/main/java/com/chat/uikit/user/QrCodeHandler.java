/*
 * Endpoint handler that encodes the given string with ZXing into a 400 by 400 QR bit matrix and
 * copies it pixel by pixel into an ARGB bitmap. Any input that is not a non-empty string gives
 * null.
 */
package com.chat.uikit.user;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.chat.base.endpoint.EndpointHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The "create_qrcode" endpoint: the text given as a QR code bitmap (black on white), or null when it
 * cannot be encoded.
 */
public class QrCodeHandler implements EndpointHandler {
    private static final int SIZE = 400;

    @Override
    public Object invoke(Object text) {
        if (!(text instanceof String) || ((String) text).isEmpty()) return null;
        try {
            BitMatrix matrix = new QRCodeWriter().encode((String) text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                // The matrix is read as get(x, y) while the array is row-major, so pixel (x, y)
                // lands at y * SIZE + x; e.g. x 3, y 2 is index 803.
                for (int x = 0; x < SIZE; x++) pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
