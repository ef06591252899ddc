/*
 * Holds app-wide flags and runs start-up work for the main process. On start it turns every Logger
 * level off and installs the bundled dictionary database on a background thread. It then sets up
 * location, the map SDK and the QR scanner library. needRefresh is raised in onInit and cleared in
 * onRelease, and MainActivity reads it to run a one-time refresh. The public lock is notified once
 * the dictionary database has been initialised.
 */
package com.belvalin.hs.g.cn.patient;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.belvalin.hs.g.cn.patient.api.DictRepository;
import com.belvalin.hs.g.cn.patient.database.DatabaseHolder;
import com.belvalin.hs.cn.patient.util.LocationHelper;
import com.belvalin.hs.fdm.common.BaseApplication;
import com.belvalin.hs.g.fdm.common.util.BitmapWriter;
import com.belvalin.hs.g.fdm.common.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class BaseApp extends BaseApplication {

    public boolean needRefresh;

    public String token;

    public boolean needsUpdate;
    public boolean needsSync;

    /**
     * Serialises the dictionary install; notifyAll on it wakes any thread waiting for
     * DatabaseHolder to be ready.
     */
    public static final Object lock = new Object();
    private void installDictDatabase() {
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    File file = BaseApp.getInstance().getDatabasePath("cn_patient_dict1.db");
                    // If the file with the current name exists, nothing is copied. Otherwise every
                    // file in the databases folder whose name starts with cn_patient_dict is
                    // deleted before the asset is copied, which clears older copies.
                    if (!file.exists()) {
                        BitmapWriter.deleteMatching(file.getParent(), new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                return file.getName().startsWith("cn_patient_dict");
                            }
                        });
                        file.getParentFile().mkdirs();
                        try {
                            // A failed copy is only printed, and DatabaseHolder.init still runs
                            // after it.
                            BitmapWriter.copyAsset(BaseApp.getInstance(), "cn_patient_dict.db", file.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    DatabaseHolder.init();
                    lock.notifyAll();
                }
            }
        }.start();
    }

    @Override
    public void onMainProcessStart() {
        super.onMainProcessStart();
        // All five Logger levels are switched off, so this process writes no app logs.
        Logger.verboseEnabled = false;
        Logger.debugEnabled = false;
        Logger.infoEnabled = false;
        Logger.warnEnabled = false;
        Logger.errorEnabled = false;

        installDictDatabase();
        // Location and the map SDK are both given the application context rather than this object.
        locationHelper = new LocationHelper(this.getApplicationContext());
        SDKInitializer.initialize(this.getApplicationContext());
        //二维码
        ZXingLibrary.init(this);
    }

    public LocationHelper locationHelper;

    public static Context getContext() {
        return getInstance();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Raised so that the next time MainActivity gains window focus, it refreshes the user and
        // syncs the hospital list.
        needRefresh = true;
        DictRepository.getInstance().checkUpdate(null);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Cleared on release, so a MainActivity gaining focus after that skips the refresh.
        needRefresh = false;
    }
}
