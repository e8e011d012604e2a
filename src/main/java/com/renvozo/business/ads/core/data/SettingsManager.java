/*
 * Fetches the online settings and serves the parsed SettingsBean and region to the rest of the ad
 * code. Reads go to memory first: weak references hold the last parsed bean and region. When those
 * are empty or cleared by garbage collection, the values are re-read from SettingsPreference and
 * cached again. fetchSettings checks connectivity and network permission, runs SettingsTask, and
 * records the outcome in the shared SettingsRequestWatchDog. When asked, it then prefetches every
 * enabled main-ad position through AdPrefetcher.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.data.bean.SettingsBean;
import com.renvozo.business.ads.core.data.cache.preference.SettingsPreference;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.data.net.task.SettingsTask;
import com.renvozo.business.ads.core.data.watchdog.SettingsRequestWatchDog;
import com.renvozo.business.ads.core.dsp.bean.DspConfigNode;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.e.listener.Callback;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 配置助手。
 *
 */
public final class SettingsManager {

    private static final String TAG = "Mtb_Settings";

    /**
     * Shared request-state record: a missing network refreshes its error state, and any response
     * marks a success. getSettingsCache exposes this same instance.
     */
    private static final SettingsRequestWatchDog settingsStore = new SettingsRequestWatchDog();

    /**
     * 获取线上配置。
     */
    public static void fetchSettingsOnly() {
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "Settings fetchSettingOnly");
        }
        // Passing false fetches settings without prefetching main ads afterwards.
        fetchSettings(false);
    }

    /**
     * 区域数据的内存缓存
     */
    private static WeakReference<SettingsBean.RegionBean> regionBeanRef;

    /**
     * A null region is ignored, so the previously cached reference stays in place.
     */
    public static void saveRegionToReference(SettingsBean.RegionBean regionBean) {
        if (regionBean != null) {
            // A weak reference lets the garbage collector drop the region; getRegion then
            // re-parses it from preferences.
            regionBeanRef = new WeakReference<SettingsBean.RegionBean>(regionBean);
        }
    }

    /**
     * 将settings保存到内存，提升读取速度。
     *
     * @param settingsBean 配置解析数据bean
     */
    private static void saveSettingsToReference(SettingsBean settingsBean) {
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "saveSettingsToReference settingsBean == null =========== " + (settingsBean == null));
        }
        if (settingsBean != null) {
            // A null bean leaves the previous reference untouched, so a failed parse does not
            // clear the memory cache.
            settingsBeanRef = new WeakReference<SettingsBean>(settingsBean);
        }
    }

    /**
     * 配置数据的内存缓存
     */
    private static WeakReference<SettingsBean> settingsBeanRef;

    /**
     * 从引用中获取配置。
     */
    private static SettingsBean getMemorySettings() {
        // Returns null when nothing has been cached yet or the bean was collected; getSettingsBean
        // then falls back to preferences.
        if (settingsBeanRef != null && settingsBeanRef.get() != null) {
            if (AdDataManager.isDebug()) {
                LogUtils.info(TAG, "getFromReference sSettingsBeanMemoryCache.get() is not null");
            }
            return settingsBeanRef.get();
        } else {
            if (AdDataManager.isDebug()) {
                LogUtils.info(TAG, "getFromReference sSettingsBeanMemoryCache.get() ==== null");
            }
        }
        return null;
    }

    /**
     * 解析配置数据并保存到内存。
     *
     * @param settings 配置数据
     */
    public static void saveSettingsCache(String settings) {
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "saveCache " + settings);
        }
        // The string is parsed by SettingsPreference and the result replaces the in-memory bean,
        // unless it is null.
        saveSettingsToReference(SettingsPreference.getInstance().readSettings(settings));
    }

    /**
     * 从sp中拿到settings string，用于后续转换。
     */
    private static String getSettingsString() {
        return SettingsPreference.getInstance().getSettingsString();
    }

    /**
     * 拉取settings
     *
     * @param isNeedPrefetchMain 是否需要预拉取ad
     */
    private static void fetchSettings(final boolean isNeedPrefetchMain) {
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "fetchSetting isNeedPrefetchMain : " + isNeedPrefetchMain);
        }
        // 判断网络是否可用
        boolean enable = NetUtils.isNetworkAvailable();
        // With no network, only the watchdog's network-error state is refreshed and no request is
        // sent.
        if (!enable) {
            if (AdDataManager.isDebug()) {
                LogUtils.info(TAG, "fetchSetting net is not enable");
            }

            settingsStore.refreshNetErrorState();
            return;
        }
        // 判断是否可以用网络
        if (!AdsGlobalConfig.isAllowUseNetwork()) {
            if (AdDataManager.isDebug()) {
                LogUtils.debug(TAG, "fetchSetting not allow to use network!");
            }

            // When network use is disallowed, the method returns without touching the watchdog.
            return;
        }

        SettingsTask settingsTask = new SettingsTask();
        settingsTask.executeAsync(new Callback() {

            @Override
            public void onResponse(HttpResponse response) {
                // Success is recorded as soon as any response arrives, before any main-ad prefetch
                // work.
                settingsStore.markOnceSucceed();
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "fetchSetting handleResponse isNeedPrefetchMain : " + isNeedPrefetchMain);
                }
                // 预加载所有的连投主广告，请求广告网络接口
                if (isNeedPrefetchMain) {
                    // 获取所有的连投主广告配置列表
                    List<DspConfigNode> mainAdConfigList = DspConfigFile.getMainAdNodes();
                    // An empty or null main-ad list ends the callback with nothing prefetched.
                    if (CollectionUtils.isEmptyList(mainAdConfigList)) {
                        if (AdDataManager.isDebug()) {
                            LogUtils.debug(TAG, "fetchSetting handleResponse mainAdConfigList is empty");
                        }

                        return;
                    }
                    for (DspConfigNode configNode : mainAdConfigList) {
                        // A node is prefetched only if it is non-null, flagged as a main ad, and
                        // enabled for preload on the startup ad client.
                        if (configNode != null && configNode.isMainAd && StartupAdClient.getInstance().isEnablePreload(configNode.position)) {
                            if (AdDataManager.isDebug()) {
                                LogUtils.info(TAG, "fetchSetting handleResponse start prefetchAdByPositionId , Position : " + configNode.position);
                            }
                            // 预加载主广告数据
                            AdPrefetcher.prefetchByPositionId(configNode.position);
                        }
                    }
                }
            }

            @Override
            public void onException(HttpRequest request, Exception e) {
                if (AdDataManager.isDebug()) {
                    LogUtils.error(TAG, "fetchSetting handleException :" + e.toString());
                }
            }

        });
    }

    /**
     * 全局配置。
     * 是否开启广告类型 , 打开后可直接请求广告 || 必须请求配置后才请求广告
     *
     * @param positionId 广告位
     * @return true : 直接请求广告 ; false: 先请求配置后请求广告
     */
    public static boolean isAdOpen2(int positionId) {
        final boolean isOpen = getSettingsBean().isAdOpen(positionId);
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "isAdOpen positionId = " + positionId + " isOpen = " + isOpen);
        }
        return isOpen;
    }

    /**
     * 获取外跳延时秒数
     *
     * @param dsp 广告网络
     * @return 延时秒数, 单位s
     */
    public static double getStartUpDelayTime(String dsp) {
        final double delayTime;
        // Exactly one DSP name, compared literally, selects the first delay; every other name,
        // including null, gets the other delay.
        if ("meitu".equals(dsp)) {
            delayTime = getSettingsBean().getMeituSplashDelay();
        } else {
            delayTime = getSettingsBean().getOtherSplashDelay();
        }
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "getStartUpDelayTime dsp" + dsp + " delayTime " + delayTime);
        }
        return delayTime;
    }

    /**
     * 获取请求次数
     *
     * @param postionId 广告位id
     * @return 请求次数
     */
    public static int getMaxRequestNum(int postionId) {
        SettingsBean settingsBean = getSettingsBean();
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "getMaxRequestfengNum positionId:" + postionId + "getMaxRequestNum:" + settingsBean.getMaxRequestNum(postionId));
        }
        // The bean is read once and queried for the same position id that was logged above.
        return settingsBean.getMaxRequestNum(postionId);
    }

    /**
     * 获取线上配置，成功后预请求主广告。
     */
    public static void fetchPrefetchMainSettings() {
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "Settings fetchSettingPrefetchMainAds");
        }
        // 请求配置
        fetchSettings(true);
    }

    public static long getCacheTime() {
        return SettingsPreference.getInstance().getCacheTime();
    }

    /**
     * 是否支持Wifi下预请求
     *
     * @return 是否支持wiFi下预请求
     */
    public static boolean isPreloadOnWifi() {
        SettingsBean settingsBean = getSettingsBean();
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "isPreloadWifi " + settingsBean.isPreloadWifi());
        }
        return settingsBean.isPreloadWifi();
    }

    /**
     * 开关是否支持4G网络下预请求
     *
     * @return 开关是否支持4G网络下预请求
     */
    public static boolean isPreloadOn4G() {
        SettingsBean settingsBean = getSettingsBean();
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "isPreload4G " + settingsBean.isPreload4G());
        }
        return settingsBean.isPreload4G();
    }

    /**
     * 获取启动页停留时间
     *
     * @return 启动页停留时间,单位ms
     */
    public static long getSplashDuration() {
        SettingsBean settingsBean = getSettingsBean();
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "getSplashDuration " + settingsBean.getSplashDuration());
        }
        // Settings hold seconds; multiplying by a long gives milliseconds without int overflow,
        // for example 3 becomes 3000.
        return 1000L * settingsBean.getSplashDuration();
    }

    /**
     * 获取配置地区。
     */
    public static SettingsBean.RegionBean getRegion() {
        //优先实用内存中的region
        if (regionBeanRef != null && regionBeanRef.get() != null) {
            // A region still held in memory is returned without reading preferences.
            return regionBeanRef.get();
        }
        //没有的话重新读取
        String regionString = SettingsPreference.getInstance().getRegionString();
        if (AdDataManager.isDebug()) {
            LogUtils.verbose(TAG, "getRegion regionString : " + regionString);
        }
        // The parsed region is cached in memory only when it is not null.
        SettingsBean.RegionBean regionBean = JsonResolver.fromJson2(regionString, SettingsBean.RegionBean.class);
        //同时保存到内存
        saveRegionToReference(regionBean);
        return regionBean;
    }

    /**
     * 获取 Settings 配置数据。
     * 优先从内存读取配置数据，不存在则从 SharedPreferences 中读取。
     */
    public static SettingsBean getSettingsBean() {
        SettingsBean settingsBean = getMemorySettings();
        if (settingsBean == null) {
            settingsBean = SettingsPreference.loadSettingsBean(getSettingsString());
            // A default bean is not cached, so the next call reads preferences again and picks up
            // settings saved since then.
            if (!settingsBean.isDefault()) {//非默认settings需要保存到内存
                saveSettingsToReference(settingsBean);
            }
        }
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "getSettingsBeansettingsBean.isDefault():" + settingsBean.isDefault());
        }
        return settingsBean;
    }

    /**
     * 获取缓存的Settings请求信息。
     *
     * @return Settings请求状态
     */
    public static SettingsRequestWatchDog getSettingsCache() {
        // Returns the same watchdog instance that fetchSettings updates.
        return settingsStore;
    }

    /**
     * 获取材料是否支持4G预加载
     *
     * @param position position
     * @return 是，否 或 默认值
     */
    public static boolean isMaterialPreloadAllowed(int position) {
        SettingsBean settingsBean = getSettingsBean();
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "isMaterialPreload4G positionId " + position + "isMaterialPreload4G " + settingsBean.isMaterialPreload4G(position));
        }
        // Answers from the bean's per-position 4G material preload switch.
        return settingsBean.isMaterialPreload4G(position);
    }
}
