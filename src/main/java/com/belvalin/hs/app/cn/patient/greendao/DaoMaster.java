/*
 * Sets up the local greenDAO schema, version 1, which holds the cn_dict_area table. The open
 * helpers create that table when a database file is new. DaoMaster wraps an open database and
 * registers DictAreaDao's config. It then hands out DaoSession objects built from that shared
 * config map.
 */
package com.belvalin.hs.app.cn.patient.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * When ifNotExists is true the statement gets IF NOT EXISTS, so running this on a database
     * that already has the table does not throw.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DictAreaDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DictAreaDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            // The version 1 passed here has to stay equal to the version given to
            // AbstractDaoMaster in the constructor below.
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Passes false, so there is no IF NOT EXISTS clause; onCreate runs only for a new
            // database, where the table cannot exist yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any version change wipes every stored row: the table is dropped with IF EXISTS and
            // then rebuilt empty by onCreate.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 1);
        // Registering the DAO class builds the DaoConfig that each newSession call later clones.
        registerDaoClass(DictAreaDao.class);
    }

    public DaoSession newSession() {
        // Uses session scope, so within one session, loading the same key twice returns the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
