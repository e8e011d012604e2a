/*
 * Owns the single greenDAO connection to BusinessDB.db and hands its session to the ad cache
 * managers. getInstance creates the singleton lazily and, on later calls, tries opening the
 * database again if the earlier attempt failed. getDaoSession rebuilds a missing master or session
 * under a lock and may still return null.
 */
package com.renvozo.business.ads.core.data;

import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.greendao.AdDaoMaster;
import com.renvozo.business.ads.core.greendao.AdDaoSession;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 数据库管理类：完成数据库的创建，提供session
 */

public class BusinessDBManager {
    protected static final boolean DEBUG = LogUtils.isEnabled;

    private AdDaoMaster.UpgradeOpenHelper openHelper;
    private AdDaoMaster daoMaster;
    private AdDaoSession daoSession;

    /**
     * Records whether openDatabase succeeded, so getInstance knows whether to try again.
     */
    private volatile boolean initialized = false;
    private static BusinessDBManager instance = null;

    private BusinessDBManager() {
        initialized = openDatabase();
    }

    public static BusinessDBManager getInstance() {
        if (instance == null) {
            synchronized (BusinessDBManager.class) {
                if (instance == null) {
                    instance = new BusinessDBManager();
                }
            }
        } else if (!instance.initialized) {
            instance.initialized = instance.openDatabase();
        }
        return instance;
    }

    private boolean openDatabase() {
        try {
            if (openHelper == null) {
                // The helper is created once and kept, so a retry reuses it and only reopens the
                // writable database.
                openHelper = new AdDaoMaster.UpgradeOpenHelper(AdsGlobalConfig.getContext(), "BusinessDB.db");
            }

            daoMaster = new AdDaoMaster(openHelper.getWritableDatabase());
            daoSession = daoMaster.newSession();

            return true;
        } catch (SQLiteException ex) {
            if (DEBUG) {
                LogUtils.printStackTrace(ex);
            }
            // Only SQLiteException is caught; master and session are cleared so that getDaoSession
            // will try to rebuild them.
            daoMaster = null;
            daoSession = null;

            return false;
        }
    }

    @Nullable
    public AdDaoSession getDaoSession() {
        synchronized (this) {
            if (daoSession == null) {
                if (daoMaster == null) {
                    try {
                        if (openHelper == null) {
                            openHelper = new AdDaoMaster.UpgradeOpenHelper(AdsGlobalConfig.getContext(), "BusinessDB.db");
                        }

                        daoMaster = new AdDaoMaster(openHelper.getWritableDatabase());
                        daoSession = daoMaster.newSession();
                    } catch (SQLiteException ex) {
                        daoSession = null;
                    }
                } else {
                    // When a master exists but the session does not, only a new session is made,
                    // without reopening the database.
                    daoSession = daoMaster.newSession();
                }
            }

            return daoSession;
        }
    }

}
