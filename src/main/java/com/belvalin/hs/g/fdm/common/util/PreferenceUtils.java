/*
 * Writes a string into the app's default SharedPreferences, saving asynchronously with apply.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
