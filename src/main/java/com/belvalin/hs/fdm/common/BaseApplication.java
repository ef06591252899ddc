/*
 * Application that stores itself as a static instance and, only in the main process, sets the
 * default Calligraphy font, installs a crash handler and calls the onMainProcessStart hook. The
 * crash handler writes the message and stack trace to a file in AppConfig.CRASH_DIR, then passes
 * the crash on to the handler that was installed before it. The init and release pair toggles a
 * flag so that onInit runs once until release resets it; BaseActivity calls init each time an
 * activity initializes.
 */
package com.belvalin.hs.fdm.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.belvalin.hs.app.fdm.common.R.attr;
import com.belvalin.hs.g.fdm.common.util.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private boolean initialized;

    private class CrashHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler defaultHandler;

        private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            File crashDir = new File(AppConfig.CRASH_DIR);
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }
            // The file name is the local time in the pattern yyyyMMdd_HHmmss, so each crash in a
            // different second gets its own file.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            try {
                PrintStream printStream = new PrintStream(crashDir.getAbsolutePath() + "/" + time);
                printStream.println(throwable.getMessage());
                throwable.printStackTrace(printStream);
                printStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Handing the crash to the earlier handler keeps its normal behaviour after the file
            // is written.
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void initMainProcess() {
        if (isMainProcess()) {
            uk.co.chrisjenx.calligraphy.CalligraphyConfig.initDefault(new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder().setDefaultFontPath("fonts/tqht_w3.ttf").setFontAttrId(attr.fontPath).build());
            // 注册crash监听
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
            onMainProcessStart();
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Main means a running process whose pid is this one and whose name equals the package name,
     * so processes with a suffixed name return false.
     */
    private boolean isMainProcess() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void onMainProcessStart() {
    }

    public void onInit() {
    }

    public void onRelease() {
    }

    /**
     * Repeated calls do nothing until release clears the flag; the next init after that runs
     * onInit again.
     */
    public final void init() {
        if (!initialized) {
            initialized = true;
            onInit();
        }
    }

    public final void release() {
        initialized = false;
        onRelease();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initMainProcess so the hooks can already reach getInstance.
        instance = this;
        initMainProcess();
    }
}
