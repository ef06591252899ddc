/*
 * Opens the dictionary database through greenDAO's DevOpenHelper. Its upgrade override only logs
 * the old and new schema versions and does not call the superclass upgrade.
 */
package com.belvalin.hs.g.cn.patient.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvalin.hs.app.cn.patient.greendao.DaoMaster;

public class DictOpenHelper extends DaoMaster.DevOpenHelper
{

    public DictOpenHelper(Context context, String name)
    {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i("MhOpenHelper", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
    }

}
