/* Stand-in for cn.yipianfengye.android:zxing-library's CodeUtils (not served on Maven Central): scanner arguments, the scan callback, and QR images encoded with ZXing core. */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class CodeUtils {
    static final String LAYOUT_ID = "layout_id";

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    private CodeUtils() {
    }

    /** Gives the scanner the layout it shows. */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /**
     * A QR code of the text, black on white, with the logo (if any) in its middle.
     * @return null when the text is empty or cannot be encoded
     */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        if (logo != null) {
            // the logo covers modules: use the highest error correction
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            putLogo(pixels, width, height, logo);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Puts the logo, scaled to a fifth of the code's width, in the middle (its transparent pixels leave the code). */
    private static void putLogo(int[] pixels, int width, int height, Bitmap logo) {
        int logoWidth = Math.max(1, width / 5);
        int logoHeight = Math.max(1, Math.min(height, logoWidth * logo.getHeight() / logo.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
        int[] logoPixels = new int[logoWidth * logoHeight];
        scaled.getPixels(logoPixels, 0, logoWidth, 0, 0, logoWidth, logoHeight);
        int left = (width - logoWidth) / 2;
        int top = (height - logoHeight) / 2;
        for (int y = 0; y < logoHeight; y++) {
            for (int x = 0; x < logoWidth; x++) {
                int color = logoPixels[y * logoWidth + x];
                if ((color >>> 24) != 0) {
                    pixels[(top + y) * width + left + x] = color;
                }
            }
        }
    }
}
