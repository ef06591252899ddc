/* Stand-in for the Baidu map SDK (not served on Maven Central): nothing to initialise without the native renderer. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    /**
     * Empty here; the Baidu SDK sets up its native engine here.
     */
    public static void initialize(Context context) {
    }
}
