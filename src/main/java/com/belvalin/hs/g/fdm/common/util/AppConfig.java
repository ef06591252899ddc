/*
 * Builds absolute paths for the thumbnail and crash directories once, when the class loads; the
 * directories themselves are not created here.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.content.Context;

import com.belvalin.hs.fdm.common.BaseApplication;

import java.io.File;

/**
 * 应用使用的本地目录。
 */
public class AppConfig {

    /**
     * 图片缩略图目录
     */
    public static final String THUMBNAIL_DIR = cacheDir("thumbnail");

    /**
     * 崩溃日志目录
     */
    public static final String CRASH_DIR = filesDir("crash");

    protected AppConfig() {
    }

    private static String cacheDir(String name) {
        Context context = BaseApplication.getInstance();
        // If no application instance exists when the class loads, the path falls back to the JVM
        // temp directory and stays there, because the fields are final.
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, name).getAbsolutePath();
    }

    private static String filesDir(String name) {
        Context context = BaseApplication.getInstance();
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, name).getAbsolutePath();
    }
}
