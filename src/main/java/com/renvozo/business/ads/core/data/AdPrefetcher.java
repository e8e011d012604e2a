/*
 * Starts ad prefetches for one ad position, either directly by numeric position id or by a config
 * key that is first resolved through the DSP config file. Both entry points stop early when ads
 * are globally closed. The config-key path loads the config asynchronously and then hands the
 * resolved id to the position-id path. The position-id path builds an AdLoadSession and hands it
 * to AdSessionPool to run as a prefetch.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.AdAgent;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.agent.AdLoadSession;
import com.renvozo.business.ads.core.agent.AdSessionPool;
import com.renvozo.business.ads.core.agent.ConfigLoadListener;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.agent.LoadOption;
import com.renvozo.business.ads.core.cpm.CpmAgent;
import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 广告预请求助手。
 *
 */
public final class AdPrefetcher {

    private static final String TAG = "MtbDataManager";

    /**
     * 根据AdAgent的positionId进行广告请求操作，请求广告接口并且加载素材
     *
     * @param positionId 广告位Id
     */
    public static void prefetchByPositionId(final int positionId) {
        // The global ads switch is checked before anything else, so no session is built or queued
        // while ads are closed.
        if (AdsGlobalConfig.isAdsClosed()) {
            if (AdDataManager.isDebug()) {
                LogUtils.info(TAG, "Prefetch prefetchAdByConfigId MtbGlobalAdConfig.isMtbAdsClosed().");
            }
            return;
        }
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "prefetchAdByPositionId  positionId : " + positionId);
        }
        // 采用agent模式，走预请求流程
        AdLoadSession adLoadSession = new AdLoadSession(positionId, new LoadOption(true, StartupAdClient.getInstance().isPositionMatch(positionId), false), new AdAgent() {

            // Every callback of this agent only writes a debug log. Any request or material
            // loading for the prefetch must therefore come from AdLoadSession or AdSessionPool,
            // not from this agent.
            @Override
            public void load(final AdLoadParams adLoadParams) {
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "prefetchAdByPositionId onStartToLoadNetAd position : " + adLoadParams.getPositionId());
                }
            }

            @Override
            public void loadWithCpmListener(final AdLoadParams adLoadParams, final int positionId, final String dspName, final ICpmListener cpmListener) {
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "prefetchAdByConfigId onCpmCacheHitSuccess() position : " + positionId + ", dspName= " + dspName);
                }
            }

            @Override
            public void loadWithCpm(final AdLoadParams adLoadParams, final CpmAgent cpmAgent, final String dspName) {
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "prefetchAdByPositionId onLoadCpmSuccess() cpmAgent : " + cpmAgent + ", dspName = " + dspName);
                }
            }

            @Override
            public void handleDataInfos(final AdLoadParams adLoadParams, final AdDataInfosBean dataSet) {
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "prefetchAdByConfigId onLoadSuccess position : " + adLoadParams.getPositionId());
                }
            }

            @Override
            public void prefetch(final AdLoadParams adLoadParams) {
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "prefetchAdByPositionId onCpmRenderFailed position : " + adLoadParams.getPositionId());
                }
            }

            @Override
            public void cancel(final AdLoadParams adLoadParams) {
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "prefetchAdByPositionId onLoadFailed position : " + adLoadParams.getPositionId());
                }
            }
        });
        // The session is registered with the pool under the same position id it was built for.
        AdSessionPool.runPrefetch(positionId, adLoadSession);
    }

    /**
     * 添加配置id接口，加载配置后按对应的广告位进行预请求
     *
     * @param configId 配置文件指定的key
     */
    public static void prefetchByConfigId(final String configId) {
        // Unlike the position-id path, the call is logged before the closed check, so closed-ads
        // calls still leave a trace in debug logs.
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "prefetchAdByConfigId  adConfigId : " + configId);
        }
        if (AdsGlobalConfig.isAdsClosed()) {
            if (AdDataManager.isDebug()) {
                LogUtils.info(TAG, "Prefetch prefetchAdByConfigId MtbGlobalAdConfig.isMtbAdsClosed().");
            }
            return;
        }
        // onLoaded is not gated on isLoaded, so the key lookup below also runs after a failed
        // load, against whatever config is currently held.
        DspConfigFile.loadConfig(new ConfigLoadListener() {
            @Override
            public void onLoaded(final boolean isLoaded) {
                if (AdDataManager.isDebug()) {
                    LogUtils.info(TAG, "run onCompleted isSuccess : " + isLoaded);
                }
                // A result of -1 means the key maps to no position; for example, an unknown key
                // ends here without any prefetch.
                final int positionId = DspConfigFile.getAdPositionId(configId);
                if (positionId == -1) {
                    if (AdDataManager.isDebug()) {
                        LogUtils.info(TAG, "prefetchAdByConfigId positionId === -1");
                    }
                    return;
                }
                // 最后从这个入口进行
                prefetchByPositionId(positionId);
            }
        });
    }
}
