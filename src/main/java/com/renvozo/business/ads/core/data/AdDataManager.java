/*
 * Static entry points that cannot be instantiated. isDebug reports LogUtils.isEnabled, and each
 * PageFilter check passes the activity name unchanged to HotStartupManager and returns its answer.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 广告数据管理的公共入口。
 */
public final class AdDataManager {

    private AdDataManager() {
    }

    public static boolean isDebug() {
        return LogUtils.isEnabled;
    }

    /**
     * 热启动引起的页面生命周期过滤：宿主页面据此跳过由热启动开屏引起的一次 resume / stop。
     */
    public static final class PageFilter {

        private PageFilter() {
        }

        public static boolean shouldSkipResume(String activityName) {
            return HotStartupManager.isHotStartupCausedResume(activityName);
        }

        public static boolean shouldSkipStop(String activityName) {
            return HotStartupManager.isHotStartupCausedStop(activityName);
        }
    }
}
