/*
 * Decodes camera preview frames on the decode thread and reports each outcome to the capture
 * fragment's handler. Each decode message carries the frame bytes, with the width in arg1 and the
 * height in arg2. The frame is rotated 90 degrees for a portrait screen, wrapped as a luminance
 * source and passed to one shared MultiFormatReader. A success sends decode_succeeded with the
 * result and a cropped greyscale bitmap; any other outcome sends decode_failed. A quit message
 * stops this thread's looper.
 */
package com.uuzuche.lib_zxing.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.uuzuche.lib_zxing.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.camera.CameraManager;
import com.uuzuche.lib_zxing.camera.PlanarYUVLuminanceSource;

import java.util.Hashtable;

/**
 * Description: 解码
 */
final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final CaptureFragment fragment;
    /**
     * Built once with the thread's hints and reused for every frame; it is reset after each
     * attempt.
     */
    private final MultiFormatReader decoder;

    DecodeHandler(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints) {
        decoder = new MultiFormatReader();
        decoder.setHints(hints);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            Looper.myLooper().quit();
        }
    }

    private void decodeFrame(byte[] data, int width, int height) {

        long start = System.currentTimeMillis();

        Result rawResult = null;

        /* 注意：这里我们把得到的图像数据旋转了90度，是为了解决屏幕是竖屏，
          而预览图是横屏的情景，把预览图旋转一下，就是相机得到的源图*/

        byte[] rotatedData = new byte[data.length];
        // Only the first width*height bytes are rotated, and the rest of rotatedData stays zero.
        // Source pixel (x, y) moves to row x, column height-1-y. For example, with width 4 and
        // height 2, index 1 (x=1, y=0) lands at 1*2+2-0-1 = 3, which is row 1, column 1.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }

        // the rotated frame has width and height swapped
        int tmp = width;
        width = height;
        height = tmp;

        // The swapped sizes describe the rotated buffer, and the source is built from them.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            // A ReaderException means no code was found in this frame; rawResult stays null, and
            // the frame is reported as a failure below.
            rawResult = decoder.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // continue
        } finally {
            // The reader is reset in finally, so state from decodeWithState does not carry over to
            // the next frame whether or not decoding succeeded.
            decoder.reset();
        }

        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode " + "(" + (end - start) + " ms):\n"
                    + rawResult.toString());
            Message message = Message.obtain(fragment.getHandler(), R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // The cropped greyscale image goes into the message bundle under the key
            // barcode_bitmap.
            bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(fragment.getHandler(), R.id.decode_failed);
            message.sendToTarget();
        }
    }
}
