/*
 * Fetches, stores and reads the preload response. fetchPreload sends a PreloadTask asynchronously;
 * on success it marks the startup ad client's preload fetch as done, and on failure it only logs.
 * Raw data is stored and read through the PreloadPreference singleton, while parsing and saving
 * material data go through PreloadBean.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.asyn.AsyncPool;
import com.renvozo.business.ads.core.data.bean.PreloadBean;
import com.renvozo.business.ads.core.data.cache.preference.PreloadPreference;
import com.renvozo.business.ads.core.data.listener.StatusListener;
import com.renvozo.business.ads.core.data.net.task.PreloadTask;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 预请求助手。
 *
 */
public final class PreloadManager {

    private static final String TAG = "Mtb_Preload";

    /**
     * 获取预请求
     */
    public static void fetchPreload() {
        PreloadTask task = new PreloadTask(new StatusListener() {
            @Override
            public void onSuccess(final int successCode, final String response) {
                // Only success sets the flag; a failure does not reset an earlier true value.
                StartupAdClient.getInstance().setPreloadFetchSuccess(true);
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "fetchPreload onSuccess setPreloadFetchSuccess(true)");
                }
            }

            @Override
            public void onFailure(final int errorCode, final String errorMsg) {
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "fetchPreload onFailure");
                }
            }
        });
        task.requestAsync();
    }

    /**
     * 保存预请求
     *
     * @param data 预请求返回值
     */
    public static void savePreloadData(final String data) {
        PreloadPreference.getInstance().savePreloadData(data);
    }

    /**
     * 解析 并 保存素材预加载数据的到本地
     *
     * @param preloadData 素材预加载请求返回值
     * @param override    是否覆盖
     */
    public static void parseAndSavePreloadData(final String preloadData, final boolean override) {
        // The override flag is passed through unchanged to decide whether existing preload data is
        // replaced.
        PreloadBean.parseAndSavePreload(preloadData, override);
    }

    /**
     * 获得预请求数据
     *
     * @return 预请求数据String
     */
    public static String getPreloadData() {
        return PreloadPreference.getInstance().getPreloadData();
    }

    public static void savePreloadAsync(final String preloadData) {
        // The raw string is saved off the calling thread under this class's tag; it is not parsed
        // here, so parseAndSavePreloadData must be called separately when parsing is needed.
        AsyncPool.execute(TAG, new Runnable() {
            @Override
            public void run() {
                savePreloadData(preloadData);
            }
        });
    }

}
