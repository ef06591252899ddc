/*
 * Double-press-to-exit helper: the caller forwards key-down events, and the handler reports either
 * a first press or, within the interval, an exit.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * 连按两次返回键退出。
 */
public class BackPressUtil {

    public interface Listener {
        /**
         * 第一次按下返回键
         */
        void onFirstBack();

        /**
         * 在间隔时间内再次按下返回键
         */
        void onExit();
    }

    public static class Handler {
        private final Listener listener;
        private final int intervalMs;
        private long lastBackTime;
        private boolean pressedOnce;

        public Handler(Listener listener, int intervalMs) {
            this.listener = listener;
            this.intervalMs = intervalMs;
        }

        public boolean handleKeyDown(int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Auto-repeats from a held key are consumed without counting as presses.
            if (event != null && event.getRepeatCount() > 0) {
                return true;
            }
            long now = SystemClock.uptimeMillis();
            // With a 2000 ms interval, presses at 0 and 1500 ms exit, while a press at 2500 ms
            // starts over as a new first press. After an exit the flag resets, so the next press
            // counts as a first press.
            if (pressedOnce && now - lastBackTime <= intervalMs) {
                pressedOnce = false;
                if (listener != null) {
                    listener.onExit();
                }
            } else {
                pressedOnce = true;
                lastBackTime = now;
                if (listener != null) {
                    listener.onFirstBack();
                }
            }
            return true;
        }
    }
}
