package com.belvalin.hs.g.fdm.common.view.photoview;

import android.view.View;

/**
 * 工具类，封装了一些View相关
 *
 */
public class ViewUtils {
    /**
     * 延迟16毫秒（约一帧）执行Runnable
     *
     * @param view     用于post的View
     * @param runnable 需要执行的Runnable
     */
    public static void postDelayed(View view, Runnable runnable) {
        // At 60 Hz a frame lasts 1000/60 ≈ 16.7 ms.
        view.postDelayed(runnable, 16);
    }
}
