/* Stand-in for the camera of cn.yipianfengye.android:zxing-library (not served on Maven Central): no camera here; it turns a frame's luminance data into a ZXing source. */
package com.uuzuche.lib_zxing.camera;

public final class CameraManager {
    private static final CameraManager cameraManager = new CameraManager();

    private CameraManager() {
    }

    /**
     * Never null here; the library's is null before init.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    /** The whole frame is scanned: without a preview there is no framing rectangle to crop to. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height);
    }
}
