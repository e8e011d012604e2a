/*
 * Builds analytics entities for launch, pre-impression and ad-pre-impression events and passes
 * them to AdDataReporter, delegating parameter building, cache flushing and impression logging to
 * AnalyticsReporter. Pre-impression fields depend on whether the position is the startup ad
 * client's position. The startup position reports the launch type from StartupPageIdHelper and can
 * mark supplementary ads. Other positions take their page id from the DSP config node.
 */
package com.renvozo.business.ads.core.data;

import android.content.Context;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.analytics.common.entities.bigdata.AdPreImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.LaunchEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.PreImpressionEntity;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.agent.DspConfigFile;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.data.report.AnalyticsReporter;
import com.renvozo.business.ads.core.dsp.bean.DspConfigNode;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 数据采集助手。
 *
 */
public final class ImpressionLogger {

    private static final String TAG = "MtbDataManager";

    /**
     * 获取广告请求对应的统计参数。
     *
     * @param adRequest 广告请求
     * @return 统计参数
     */
    public static String getAnalyticsParams(final AbsRequest adRequest) {
        return AnalyticsReporter.toAnalyticsParams(adRequest);
    }

    /**
     * 冲刷缓存的数据。
     */
    public static void flushCache() {
        AnalyticsReporter.flushCache();
    }

    /**
     * 采集启动日志。
     *
     * @param source    数据来源
     * @param duration  时长
     */
    public static void logLaunch(final int source, final double duration) {
        // When network use is not allowed, the launch event is dropped without any other action.
        if (AdsGlobalConfig.isAllowUseNetwork()) {
            LaunchEntity launchEntity = new LaunchEntity();
            launchEntity.duration = duration;
            launchEntity.launch_type = source;
            AdDataReporter.report(launchEntity);
        }
    }

    /**
     * Launch type 2 maps to "cache_Normal" and 1 to "realtime"; any other value gives an empty
     * string.
     */
    public static String getLaunchTypeName(int launchType){
        if(launchType == 2){
            return "cache_Normal";
        }else if(launchType == 1){
            return "realtime";
        }else{
            return "";
        }
    }

    /**
     * 按照Imp_Pre需求采集数据。
     *
     * @param positionId 广告位id
     * @param source     数据来源
     * @param isCPT      是否补量广告
     */
    public static void logPreImpression2(final int positionId, final String source, final boolean isCPT) {
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "logPreImpression() called with: positionId = [" + positionId + "], ad_network_id = [" + source + "], isSupplyQuantity = [" + isCPT + "]");
        }
        AdAnalyticsParams analyticsAdEntity = new AdAnalyticsParams();
        analyticsAdEntity.positionId = positionId + "";
        // Selects the branch by comparing against the startup ad client's position; every other
        // position takes the first branch.
        if (positionId != StartupAdClient.getInstance().getPositionId()) {
            // May be null when no node is configured for this position, which is why page_id falls
            // back to an empty string.
            DspConfigNode configNode = DspConfigFile.getConfigNodeByPosition(positionId);
            PreImpressionEntity preImpressionEntity = new PreImpressionEntity();

            preImpressionEntity.page_type = "1";
            // 无配置时默认传空字符串
            preImpressionEntity.page_id = null != configNode ? configNode.pageId : "";

            // ad_network_id广告网络id
            preImpressionEntity.ad_network_id = source;
            // 售卖方式
            preImpressionEntity.sale_type = "";

            // 当前请求不针对启动广告，所以不关注此意义的升级和卸载启动
            preImpressionEntity.launch_type = -1;
            // 针对补量广告定义
            preImpressionEntity.ad_load_type = "";
            // 该字段适用于cpm和cpt广告的差异字段填充
            ImpressionEntity.transFields(preImpressionEntity, analyticsAdEntity);
            // In this branch isCPT is ignored and ad_load_type always stays empty.
            AdDataReporter.report(preImpressionEntity);
        } else {
            // Resolves to HotStartupManager's current launch type, because the key matches the
            // startup key.
            int pageId = StartupPageIdHelper.getPageIdByKey("startup_page_id");
            PreImpressionEntity preImpressionEntity = new PreImpressionEntity();

            preImpressionEntity.page_type = "1";
            // page_id carries the literal key string; the numeric value from the lookup goes into
            // launch_type below.
            preImpressionEntity.page_id = "startup_page_id";

            // ad_network_id广告网络id
            preImpressionEntity.ad_network_id = source;
            // 售卖方式
            preImpressionEntity.sale_type = "";
            preImpressionEntity.launch_type = pageId;
            // 针对补量广告定义
            preImpressionEntity.ad_load_type = isCPT ? "cache_Buliang" : "";
            // The analytics entity passed here carries only the position id set above.
            ImpressionEntity.transFields(preImpressionEntity, analyticsAdEntity);
            AdDataReporter.report(preImpressionEntity);
        }
    }

    /**
     * 采集展示日志。
     */
    public static void logImpressionData(final Context context, final String dspName, final String dspId, final String positionId, final String adId,
                                         final String adIdeaId, final String saleType, final boolean isSupplyQuantity) {
        AnalyticsReporter.logImpressionData(context, dspName, dspId, positionId, adId, adIdeaId, saleType, isSupplyQuantity);
    }

    /**
     * 填充Ad_Pre需求的字段。
     *
     * @param adLoadParams 广告加载参数
     */
    public static void logAdPreImpression2(final AdLoadParams adLoadParams) {
        if (AdDataManager.isDebug()) {
            LogUtils.info(TAG, "logAdPreImpression() called with: adLoadParams = [" + adLoadParams + "]");
        }
        if (null == adLoadParams) {
            if (AdDataManager.isDebug()) {
                LogUtils.info(TAG, "logAdPreImpression() called with: adLoadParams is null");
            }
            return;
        }
        // Stays null when the load params carry no AdsInfoBean, and transFields then receives
        // null.
        AdAnalyticsParams adAnalyticsEntity = null;
        if (adLoadParams.getAdsInfoBean() != null) {
            adAnalyticsEntity = ReportInfoBean.toAnalyticsAdEntity(adLoadParams.getAdsInfoBean().report_info, null, null, adLoadParams.getAdId(), adLoadParams.getAdIdeaId(), null);
        }
        AdPreImpressionEntity adPreImpressionEntity = new AdPreImpressionEntity();
        adPreImpressionEntity.ad_network_id = adLoadParams.getDspName();
        adPreImpressionEntity.ad_load_type = adLoadParams.getAdLoadType();
        adPreImpressionEntity.sale_type = adLoadParams.getUploadSaleType();
        // Only the startup position gets a launch type; every other position reports -1.
        adPreImpressionEntity.launch_type = StartupAdClient.getInstance().isPositionMatch(adLoadParams.getPositionId()) ? StartupPageIdHelper.getPageIdByKey("startup_page_id") : -1;
        ImpressionEntity.transFields(adPreImpressionEntity, adAnalyticsEntity);
        // Set after transFields, so this value is the one reported whatever transFields fills in.
        adPreImpressionEntity.ad_position_id = String.valueOf(adLoadParams.getPositionId());
        AdDataReporter.report(adPreImpressionEntity);
    }
}
