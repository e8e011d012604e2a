package com.renvozo.business.ads.core.greendao;

import com.renvozo.business.ads.core.data.bean.AdDailyDB;
import com.renvozo.business.ads.core.data.bean.AdDataDB;
import com.renvozo.business.ads.core.data.bean.AdIndexInfoDB;
import com.renvozo.business.ads.core.data.bean.AdPriorityDB;

import java.util.Map;

import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class AdDaoSession extends c_2 {

    private final org.greenrobot.greendao.b.a indexInfoDaoConfig;
    private final org.greenrobot.greendao.b.a dailyDaoConfig;
    private final org.greenrobot.greendao.b.a dataDaoConfig;
    private final org.greenrobot.greendao.b.a priorityDaoConfig;

    private final AdIndexInfoDBDao indexInfoDao;
    private final AdDailyDBDao dailyDao;
    private final AdDataDBDao dataDao;
    private final AdPriorityDBDao priorityDao;

    public AdDaoSession(org.greenrobot.greendao.a.a db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>,
            org.greenrobot.greendao.b.a> daoConfigMap) {
        super(db);

        // Each config is copied before the identity scope is set, so the master's shared configs
        // keep their original scope.
        indexInfoDaoConfig = daoConfigMap.get(AdIndexInfoDBDao.class).a();
        indexInfoDaoConfig.a(type);

        dailyDaoConfig = daoConfigMap.get(AdDailyDBDao.class).a();
        dailyDaoConfig.a(type);

        dataDaoConfig = daoConfigMap.get(AdDataDBDao.class).a();
        dataDaoConfig.a(type);

        priorityDaoConfig = daoConfigMap.get(AdPriorityDBDao.class).a();
        priorityDaoConfig.a(type);

        // DAOs are built after all configs are ready and are registered by entity class. The
        // session can then route generic entity operations to the matching DAO.
        indexInfoDao = new AdIndexInfoDBDao(indexInfoDaoConfig, this);
        dailyDao = new AdDailyDBDao(dailyDaoConfig, this);
        dataDao = new AdDataDBDao(dataDaoConfig, this);
        priorityDao = new AdPriorityDBDao(priorityDaoConfig, this);

        registerDao(AdIndexInfoDB.class, indexInfoDao);
        registerDao(AdDailyDB.class, dailyDao);
        registerDao(AdDataDB.class, dataDao);
        registerDao(AdPriorityDB.class, priorityDao);
    }

    public AdIndexInfoDBDao getIndexInfoDBDao() {
        return indexInfoDao;
    }

    public AdDailyDBDao getAdDailyDBDao() {
        return dailyDao;
    }

    public AdDataDBDao getAdDataDBDao() {
        return dataDao;
    }

    public AdPriorityDBDao getAdPriorityDBDao() {
        return priorityDao;
    }

}
