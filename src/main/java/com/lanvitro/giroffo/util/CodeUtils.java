/*
 * Renders text into a QR code bitmap with ZXing, and tests whether text is made only of ASCII
 * digits.
 */
package com.lanvitro.giroffo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class CodeUtils {

    /**
     * A QR code of text, black on white, 240 dp square.
     */
    public static Bitmap createCode(Context context, String text) throws WriterException {
        // 240 dp in pixels: at density 2.0 that is 480.
        int size = (int) (240 * context.getResources().getDisplayMetrics().density);
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of one module keeps a thin quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        // UTF-8 lets text outside Latin-1 be encoded.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are row-major: pixel (x, y) sits at y * width + x, which is how setPixels
                // reads them with stride width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * True when text is one or more digits and nothing else.
     */
    public static boolean isNumeric(String text) {
        // matches needs the whole string to fit the pattern, so "12a" and "" are false; only the
        // characters 0 to 9 count.
        return text.matches("[0-9]+");
    }
}
