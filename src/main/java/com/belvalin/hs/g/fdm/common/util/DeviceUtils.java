/*
 * Compares the running Android API level against fixed thresholds and keeps no state.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.os.Build;

public class DeviceUtils {

    protected DeviceUtils() {
    }

    /**
     * API 11 及以上
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 是否支持透明状态栏（API 19 及以上）
     */
    public static boolean supportsImmersive() {
        // ScreenUtils gates its immersive status bar checks and setup on this.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
