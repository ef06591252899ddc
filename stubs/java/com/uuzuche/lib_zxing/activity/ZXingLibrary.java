/* Stand-in for cn.yipianfengye.android:zxing-library's ZXingLibrary (not served on Maven Central): without a viewfinder to draw there are no display measures to take. */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    private ZXingLibrary() {
    }

    public static void init(Context context) {
    }
}
