/*
 * Holds one greenDAO session over the dictionary database for the whole process. init opens the
 * database file for writing and creates the session. getDaoSession waits on BaseApp.lock until the
 * session exists, so callers block until initialization is done and they are woken.
 */
package com.belvalin.hs.g.cn.patient.database;

import android.database.sqlite.SQLiteDatabase;

import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.app.cn.patient.greendao.DaoMaster;
import com.belvalin.hs.app.cn.patient.greendao.DaoSession;

public class DatabaseHolder {

    private static DictOpenHelper helper;
    private static SQLiteDatabase database;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public static void init() {
        helper = new DictOpenHelper(BaseApp.getInstance(), "cn_patient_dict1.db");
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        synchronized (BaseApp.lock) {
            // A loop rather than a single wait means that a spurious wakeup, or a notify that
            // arrives before the session exists, just waits again.
            while (daoSession == null) {
                try {
                    BaseApp.lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and returns the current value, which can still be
                    // null.
                    break;
                }
            }
            return daoSession;
        }
    }
}
