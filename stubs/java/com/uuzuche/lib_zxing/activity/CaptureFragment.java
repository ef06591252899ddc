/* Stand-in for cn.yipianfengye.android:zxing-library's CaptureFragment (not served on Maven Central): no camera here; once started it takes its frame from the image file named by the system property patient.camera.image and decodes it for real through DecodeThread/DecodeHandler. */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.uuzuche.lib_zxing.R;
import com.uuzuche.lib_zxing.decode.DecodeThread;

public class CaptureFragment extends Fragment {
    private static final String TAG = CaptureFragment.class.getSimpleName();
    private static final String CAMERA_IMAGE_PROPERTY = "patient.camera.image";

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private DecodeThread decodeThread;

    /** Receives DecodeHandler's results on the main thread. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (decodeThread == null) {
                // scanning stopped meanwhile
                return;
            }
            if (message.what == R.id.decode_succeeded) {
                stopDecoding();
                Bitmap barcode = message.getData().getParcelable("barcode_bitmap");
                handleDecode((Result) message.obj, barcode);
            } else if (message.what == R.id.decode_failed) {
                stopDecoding();
                if (analyzeCallback != null) {
                    analyzeCallback.onAnalyzeFailed();
                }
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int layoutId = arguments != null ? arguments.getInt(CodeUtils.LAYOUT_ID) : 0;
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        startDecoding();
    }

    @Override
    public void onPause() {
        stopDecoding();
        super.onPause();
    }

    private void startDecoding() {
        String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
        if (TextUtils.isEmpty(path) || decodeThread != null) {
            return;
        }
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            Log.w(TAG, "camera image not readable: " + path);
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
            return;
        }
        decodeThread = new DecodeThread(this, null, null, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                // no viewfinder to mark the points on
            }
        });
        decodeThread.start();
        // A portrait screen over a landscape sensor: the frame is the picture turned 90° counter-clockwise,
        // DecodeHandler turns it back (and swaps width and height).
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height];
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < height; x++) {
                frame[y * height + x] = luminance(pixels[x * width + width - 1 - y]);
            }
        }
        Message.obtain(decodeThread.getHandler(), R.id.decode, height, width, frame).sendToTarget();
    }

    private void stopDecoding() {
        if (decodeThread != null) {
            Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
            decodeThread = null;
        }
        handler.removeMessages(R.id.decode_succeeded);
        handler.removeMessages(R.id.decode_failed);
    }

    /**
     * The library also plays its beep and vibration on a decode here; the stub only calls the
     * callback.
     */
    private void handleDecode(Result result, Bitmap barcode) {
        if (analyzeCallback == null) {
            return;
        }
        if (result == null || TextUtils.isEmpty(result.getText())) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(barcode, result.getText());
        }
    }

    /** The Y (brightness) of a pixel, seen over white where it is transparent. */
    private static byte luminance(int color) {
        int alpha = Color.alpha(color);
        int y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return (byte) ((y * alpha + 255 * (255 - alpha)) / 255);
    }
}
