/*
 * Runs one-off ad startup housekeeping: it flushes cached impression logs, initializes the ad SDK
 * only when network use is allowed, and deletes the MTBusiness.db database. It also upgrades the
 * file cache once, recording that in a default preference.
 */
package com.renvozo.business.ads.core;

import com.renvozo.business.ads.core.data.DefaultPreference;
import com.renvozo.business.ads.core.data.ImpressionLogger;
import android.content.Context;

import com.renvozo.business.ads.core.data.cache.file.FileCacheUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

final class GlobalInitTask implements Runnable {

    /**
     * Used only for initMtbAd; the database is deleted through AdsGlobalConfig.getApplication
     * instead.
     */
    final Context context;

    GlobalInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ImpressionLogger.flushCache();

        // 初始化
        if (AdsGlobalConfig.isAllowUseNetwork()) {
            if (AdsGlobalConfig.isDebug()) {
                LogUtils.info("MtbGlobalAdConfig", "initMtbAd isAllowUseNetwork true");
            }
            AdsGlobalConfig.initMtbAd(context);
        } else {
            if (AdsGlobalConfig.isDebug()) {
                LogUtils.info("MtbGlobalAdConfig", "initMtbAd isAllowUseNetwork false");
            }
        }
        // 删除数据库文件
        AdsGlobalConfig.getApplication().deleteDatabase("MTBusiness.db");
        if (AdsGlobalConfig.isDebug()) {
            LogUtils.debug("MtbGlobalAdConfig", "deleteDatabase finish");
        }

        // 检测是否需要升级缓存
        if (!DefaultPreference.getDefaultBoolean("s_cache_upgrade_key", false)) {
            // The flag is written after upgradeCache returns, so if it throws, the flag stays
            // false and the next run tries again.
            FileCacheUtils.upgradeCache();
            DefaultPreference.putDefaultBoolean("s_cache_upgrade_key", true);
        }
    }
}
