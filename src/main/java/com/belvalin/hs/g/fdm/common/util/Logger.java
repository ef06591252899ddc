/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "patient";

    /**
     * The level flags are public and mutable; log reads only debugEnabled.
     */
    public static boolean verboseEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;

    protected Logger() {
    }

    public static void log(String message) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
