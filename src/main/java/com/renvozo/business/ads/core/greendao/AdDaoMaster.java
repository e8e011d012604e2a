/*
 * Builds the schema for four ad tables and hands out sessions over them. createAllTables and
 * dropAllTables call each DAO's static createTable or dropTable. The constructor registers the
 * same four DAO classes so that newSession can pass their configs to an AdDaoSession. The open
 * helpers choose what runs when the database file is new or older: BaseOpenHelper creates all
 * tables, DevOpenHelper drops and recreates them, and UpgradeOpenHelper adds only the tables that
 * are absent.
 */
package com.renvozo.business.ads.core.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class AdDaoMaster extends AbstractDaoMaster {

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes execSQL throw, so that form
        // suits only an empty database, as in onCreate.
        AdIndexInfoDBDao.createTable(db, ifNotExists);
        AdDailyDBDao.createTable(db, ifNotExists);
        AdDataDBDao.createTable(db, ifNotExists);
        AdPriorityDBDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        AdIndexInfoDBDao.dropTable(db, ifExists);
        AdDailyDBDao.dropTable(db, ifExists);
        AdDataDBDao.dropTable(db, ifExists);
        AdPriorityDBDao.dropTable(db, ifExists);
    }

    public AdDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public AdDaoMaster(Database db) {
        // The version 1 here matches the one given to BaseOpenHelper. Registering gives each DAO
        // class an entry in daoConfigMap, which newSession reads.
        super(db, 1);
        registerDaoClass(AdIndexInfoDBDao.class);
        registerDaoClass(AdDailyDBDao.class);
        registerDaoClass(AdDataDBDao.class);
        registerDaoClass(AdPriorityDBDao.class);
    }

    /** Creates a new session. */
    public AdDaoSession newSession() {
        return new AdDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public AdDaoSession newSession(IdentityScopeType type) {
        return new AdDaoSession(db, type, daoConfigMap);
    }

    /**
     * Drops all tables on upgrade.
     */
    public static class DevOpenHelper extends BaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All stored rows are lost here. onCreate then recreates the tables with ifNotExists
            // false, which works because the drop just removed them.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Keeps the stored rows on upgrade: only the tables that are missing are created.
     */
    public static class UpgradeOpenHelper extends BaseOpenHelper {
        public UpgradeOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by creating missing tables");
            // Existing tables keep their rows and their shape; only absent tables are created.
            createAllTables(db, true);
        }
    }

    /**
     * Creates underlying database table using DAOs.
     */
    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {
        public BaseOpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            createAllTables(db, false);
        }
    }

}
