/*
 * Reads screen size, status bar height and device details, and reads or sets the translucent
 * status bar on an activity window. Size lookups use the application's resources when
 * BaseApplication has an instance and the system resources otherwise. Device strings pass through
 * ascii, and identifiers that cannot be read fall back to a stored random ID or a fixed MAC text.
 * applyImmersive sets the flags that isImmersive and isFullScreen later detect.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belvalin.hs.fdm.common.BaseApplication;

import java.util.UUID;

/**
 * 屏幕、设备信息及沉浸式状态栏。返回的设备信息只含可见ASCII字符，可直接作为请求头。
 */
public class ScreenUtils {
    /**
     * Returned by getMacAddress whenever no address can be read.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    protected ScreenUtils() {
    }

    private static Resources resources() {
        Context context = BaseApplication.getInstance();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public static int getStatusBarHeight() {
        Resources resources = resources();
        // Looks up the framework dimension by name; if neither lookup finds it, the height is 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id == 0) {
            id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        }
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return ascii(info.versionName);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备标识：ANDROID_ID，取不到时使用本机生成并保存的随机标识
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // A null or unreadable ANDROID_ID becomes empty here, which sends control to the
            // stored fallback.
            id = ascii(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            // ignore
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (TextUtils.isEmpty(id)) {
                // A new ID is 32 hex characters, the 36-character UUID text without its four
                // dashes; it is saved so later calls return the same value.
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public static String getMacAddress() {
        Context context = BaseApplication.getInstance();
        if (context != null) {
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
                // A null manager, null connection info or empty address also falls through to the
                // default.
                String mac = info == null ? null : ascii(info.getMacAddress());
                if (!TextUtils.isEmpty(mac)) {
                    return mac;
                }
            } catch (Exception e) {
                // no permission or no wifi
            }
        }
        return DEFAULT_MAC;
    }

    public static String getOsVersion() {
        return ascii(Build.VERSION.RELEASE);
    }

    public static String getModel() {
        return ascii(Build.MODEL);
    }

    /**
     * 内容是否绘制在状态栏下（全屏或透明状态栏）
     */
    public static boolean isFullScreen(Context context) {
        Activity activity = DialogUtils.findActivity(context);
        // With no activity there is no window to inspect, so the answer is false.
        if (activity == null) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 || isImmersive(activity);
    }

    /**
     * 是否为透明状态栏
     */
    public static boolean isTranslucentStatus(Context context) {
        Activity activity = DialogUtils.findActivity(context);
        return activity != null && isImmersive(activity);
    }

    /**
     * 是否已设置沉浸式（透明）状态栏
     */
    public static boolean isImmersive(Activity activity) {
        if (activity == null || !DeviceUtils.supportsImmersive()) {
            return false;
        }
        Window window = activity.getWindow();
        // API 19 and 20 mark a translucent status bar with this window flag.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        // On API 21 and later applyImmersive clears the translucent flag and sets this layout flag
        // instead, so both checks are needed.
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /**
     * 设置沉浸式（透明）状态栏
     *
     * @param darkStatusBar 为true时状态栏使用深色图标文字（API 23 及以上）
     */
    public static void applyImmersive(Activity activity, boolean darkStatusBar) {
        if (activity == null || !DeviceUtils.supportsImmersive()) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only when the window draws system bar backgrounds and
            // the translucent flag is off, hence clear, add, then set the color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            // Starts from the current visibility so other UI flags are kept; layout fullscreen
            // places content under the status bar.
            int visibility = decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // A light status bar means dark icons; below API 23 darkStatusBar has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (darkStatusBar) {
                    visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            decorView.setSystemUiVisibility(visibility);
        } else {
            // API 19 and 20 have no status bar color setter, so the translucent flag is used.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 只保留可见ASCII字符（OkHttp不接受其它字符作为请求头）
     */
    private static String ascii(String value) {
        // Keeps chars 0x20 through 0x7E, then trims: Pixel, a no-break space, 7 and a trailing
        // space give Pixel7; tabs and newlines are dropped too, and null gives an empty string.
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                builder.append(c);
            }
        }
        return builder.toString().trim();
    }
}
