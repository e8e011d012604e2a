package com.renvozo.business.ads.core.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.a.d;
import org.greenrobot.greendao.b_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class AdDaoMaster extends b_2 {

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(org.greenrobot.greendao.a.a db, boolean ifNotExists) {
        // createAllTables and dropAllTables cover the same four tables. A new DAO must be added to
        // both and also registered in the constructor.
        AdIndexInfoDBDao.createTable(db, ifNotExists);
        AdDailyDBDao.createTable(db, ifNotExists);
        AdDataDBDao.createTable(db, ifNotExists);
        AdPriorityDBDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(org.greenrobot.greendao.a.a db, boolean ifExists) {
        AdIndexInfoDBDao.dropTable(db, ifExists);
        AdDailyDBDao.dropTable(db, ifExists);
        AdDataDBDao.dropTable(db, ifExists);
        AdPriorityDBDao.dropTable(db, ifExists);
    }

    public AdDaoMaster(SQLiteDatabase db) {
        this(new d(db));
    }

    public AdDaoMaster(org.greenrobot.greendao.a.a db) {
        // Schema version 1 here must match the version passed in BaseOpenHelper, or the upgrade
        // path runs.
        super(db, 1);
        a(AdIndexInfoDBDao.class);
        a(AdDailyDBDao.class);
        a(AdDataDBDao.class);
        a(AdPriorityDBDao.class);
    }

    /** Creates a new session. */
    public AdDaoSession a() {
        // Each call builds a new session with Session identity scope, so cached entities are not
        // shared between sessions.
        return new AdDaoSession(a_4, IdentityScopeType.Session, c);
    }

    /**
     * Drops all tables on upgrade.
     */
    public static class DevOpenHelper extends BaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            a(db);
        }
    }

    /**
     * Creates underlying database table using DAOs.
     */
    public static abstract class BaseOpenHelper extends org.greenrobot.greendao.a.b {
        public BaseOpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Creation runs only on a fresh database, so IF NOT EXISTS is not used. An existing
            // table here would raise an error.
            createAllTables(db, false);
        }
    }

}
