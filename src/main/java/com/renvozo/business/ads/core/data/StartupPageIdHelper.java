/*
 * Maps the "startup_page_id" key to HotStartupManager's current launch type; any other key,
 * including null, yields -1.
 */
package com.renvozo.business.ads.core.data;

/**
 * 启动广告页id助手。
 *
 */
public final class StartupPageIdHelper {

    /**
     * 逻辑封装，根据key获取对应的pageId
     *
     * @param pageKey 页面key
     * @return 不匹配时为-1
     */
    public static int getPageIdByKey(final String pageKey) {
        if ("startup_page_id".equals(pageKey)) {
            return HotStartupManager.getLaunchType();
        } else {
            return -1;
        }
    }
}
