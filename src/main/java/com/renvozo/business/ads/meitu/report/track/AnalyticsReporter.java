/*
 * Turns ad events into ImpressionEntity or ClickEntity records and hands them to AdDataReporter.
 * Each record gets page type, page id, network id, sale type, load type and launch type.
 * ImpressionEntity.transFields then merges in AdAnalyticsParams, which are built from the bean's
 * report_info or, for H5, set by hand. logMeituImpression2 also saves those params in
 * DefaultPreference under the page id when the page type is "2". It then queues the bean's
 * tracking URLs through uploadLog, which runs on AsyncPool and calls TrackingUploader for each
 * rewritten URL. The class keeps no mutable state.
 */
package com.renvozo.business.ads.meitu.report.track;

import com.renvozo.business.ads.core.data.DefaultPreference;
import com.renvozo.business.ads.core.data.StartupPageIdHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.asyn.AsyncPool;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.data.AnalyticsEntityBuilder;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.meitu.KitRequest;

import java.util.List;
import java.util.Map;

public final class AnalyticsReporter {
    private static final boolean sDebug = LogUtils.DEBUG;

    private static String buildPositionKey(String positionId, String ideaId, String eventId) {
        // Example: "12", "7", "3" gives "12_7_3". A null part becomes the text "null", so the key
        // always holds at least two underscores and is never empty.
        return positionId + "_" + ideaId + "_" + eventId;
    }

    /**
     * 播放器上报，事件 id 与类型取自 uri 参数
     */
    public static void logPlayerClick(Uri uri, AdsInfoBean adInfoBean, KitRequest kitRequest, AdLoadParams loadParams) {
        // uri and kitRequest are used without null checks. A query parameter missing from the uri
        // comes back as null and is passed on as is.
        String eventClickId = uri.getQueryParameter("event_id");
        String eventClickType = uri.getQueryParameter("event_type");
        // Only used in the debug log, because logAdClick2 replaces it with
        // loadParams.getDspName().
        String dspName = kitRequest.getDspExactName();
        if (sDebug) {
            LogUtils.info("KitAnalytics", "logPlayerClick eventId=" + eventClickId + ",eventType=" + eventClickType + ",page type=" + kitRequest.getPageType());
        }
        logAdClick2(eventClickId, eventClickType, adInfoBean, kitRequest, null, dspName, loadParams);
    }

    /**
     * 以 pageId 为键保存广告的上报参数
     *
     * @param adId        广告计划ID
     * @param adIdeaId    广告创意ID
     */
    private static void reportAdEntity(AdsInfoBean adInfo, String pageId, String adId, String adIdeaId) {
        // Only the ad ids are filled in. Event id, event type and extra params stay null, the same
        // as in the impression record.
        AdAnalyticsParams adAnalyticsParams =
                ReportInfoBean.toAnalyticsAdEntity(adInfo.report_info,
                        null,
                        null,
                        adId,
                        adIdeaId,
                        null);
        // The params are serialised with JsonResolver.toJson2 and stored as a string keyed by the
        // page id itself.
        DefaultPreference.putDefaultString(pageId, JsonResolver.toJson2(adAnalyticsParams));
    }

    /**
     * Meitu SDK 曝光上报
     */
    public static void logMeituImpression2(AdsInfoBean adInfoBean, String pageType, String pageId, String saleType, String adLoadType, int launchType, String adNetworkId, String adId, String adIdeaId) {
        if (sDebug) {
            LogUtils.debug("KitAnalytics", "logMeituImpression() called with: adInfoBean = [" + adInfoBean + "], pageType = [" + pageType + "], pageId = [" + pageId + "], saleType = [" + saleType + "], adLoadType = [" + adLoadType + "], launchType = [" + launchType + "], adNetworkId = [" + adNetworkId + "], adId = [" + adId + "], adIdeaId = [" + adIdeaId + "]");
        }

        // 未指定页面类型时默认为 "1"
        if (TextUtils.isEmpty(pageType)) {
            pageType = "1";
        }

        // 页面类型为 "2" 时额外保存上报参数
        if ("2".equals(pageType)) {
            reportAdEntity(adInfoBean, pageId, adId, adIdeaId);
        }
        // 非启动页不记录启动类型
        if (!"startup_page_id".equals(pageId)) {
            launchType = -1;
        }

        // ReportInfoBean-> 中间对象 -> AnalyticsEntity
        AdAnalyticsParams adAnalyticsParams =
                ReportInfoBean.toAnalyticsAdEntity(adInfoBean.report_info,
                        null,
                        null,
                        adId,
                        adIdeaId,
                        null);
        // An empty page id skips the impression record, but the tracking URLs below are still
        // uploaded.
        if (!TextUtils.isEmpty(pageId)) {
            ImpressionEntity entity = new ImpressionEntity();
            entity.page_type = pageType;
            entity.page_id = pageId;
            entity.ad_network_id = adNetworkId;
            entity.sale_type = saleType;
            entity.ad_load_type = adLoadType;
            entity.launch_type = launchType;
            // Runs after the page fields are set and merges the ad params into the same entity
            // before it is reported.
            ImpressionEntity.transFields(entity, adAnalyticsParams);
            AdDataReporter.report(entity);
        }

        // 上报监测链接
        uploadLog(adInfoBean.tracking_url, adInfoBean.user_agent, null);
    }

    /**
     * Meitu SDK 客户端展现统计字段
     */
    public static void logNativePageImpression2(String pageType, String pageId, AdAnalyticsParams adAnalyticsParams, String saleType, String adLoadType, int launchType, String adNetworkId) {
        if (sDebug) {
            LogUtils.debug("KitAnalytics", "logNativePageImpression() called with: pageType = [" + pageType + "], pageId = [" + pageId + "], adInfoEntity = [" + adAnalyticsParams + "], saleType = [" + saleType + "], adLoadType = [" + adLoadType + "], launchType = [" + launchType + "], dspName = [" + adNetworkId + "]");
        }
        // Unlike logMeituImpression2, this path reports nothing when AdsGlobalConfig has no
        // context.
        if (AdsGlobalConfig.getContext() != null) {
            // 非启动页不记录启动类型
            if (!"startup_page_id".equals(pageId)) {
                launchType = -1;
            }

            // pageType is not defaulted here and no tracking URLs are sent, unlike
            // logMeituImpression2.
            if (!TextUtils.isEmpty(pageId)) {
                ImpressionEntity entity = new ImpressionEntity();
                entity.page_type = pageType;
                entity.page_id = pageId;
                entity.ad_network_id = adNetworkId;
                entity.sale_type = saleType;
                entity.ad_load_type = adLoadType;
                entity.launch_type = launchType;

                // 加工原始对象，并上报
                ImpressionEntity.transFields(entity, adAnalyticsParams);
                AdDataReporter.report(entity);
            }
        }
    }

    /**
     * 点击上报
     */
    public static void logAdClick2(String eventClickId, String eventClickType, AdsInfoBean adInfoBean, KitRequest kitRequest, Map eventParams, String adNetworkId, AdLoadParams loadParams) {
        if (sDebug) {
            LogUtils.debug("KitAnalytics", "logAdClick() called with: eventClickId = [" + eventClickId + "], eventClickType = [" + eventClickType + "], adInfoBean = [" + adInfoBean + "], mtbAdRequest = [" + kitRequest + "], eventParams = [" + eventParams + "], dspName = [" + adNetworkId + "], adLoadParams = [" + loadParams + "]");
        }

        // Returns before kitRequest or adInfoBean are read, so a null loadParams only costs a
        // debug warning. Past this point both of them must be non-null.
        if (loadParams == null) {
            if (sDebug) {
                LogUtils.warn("KitAnalytics", "logAdClick adLoadParams is null !!! check your code !");
            }
            return;
        }

        // The adNetworkId argument is overwritten, so the reported network id always comes from
        // loadParams.
        adNetworkId = loadParams.getDspName();
        String saleType = loadParams.getUploadSaleType();
        String adLoadType = loadParams.getAdLoadType();
        String pageType = kitRequest.getPageType();
        String pageId = kitRequest.getPageId();
        // Unlike the impression paths, launchType is not reset to -1 for pages other than
        // startup_page_id. Whatever StartupPageIdHelper returns is reported.
        int launchType = StartupPageIdHelper.getPageIdByKey(kitRequest.getPageId());

        // ReportInfoBean-> 中间对象 -> AnalyticsEntity
        AdAnalyticsParams adAnalyticsParams =
                ReportInfoBean.toAnalyticsAdEntity(adInfoBean.report_info,
                        eventClickId,
                        eventClickType,
                        loadParams.getAdId(),
                        loadParams.getAdIdeaId(),
                        eventParams);

        ClickEntity entity = new ClickEntity();
        entity.page_type = pageType;
        entity.page_id = pageId;
        entity.ad_network_id = adNetworkId;
        entity.sale_type = saleType;
        entity.launch_type = launchType;
        entity.ad_load_type = adLoadType;
        // Same merge step as for impressions, applied to the click entity before it is reported.
        ImpressionEntity.transFields(entity, adAnalyticsParams);

        // 开始上报
        AdDataReporter.report(entity);
    }

    /**
     * H5 曝光统计上报
     */
    public static void logH5Impression(String positionId, String ideaId, String eventId, String dspName) {
        if (sDebug) {
            LogUtils.info("KitAnalytics", "logH5Impression positionId=" + positionId + ",ideaId=" + ideaId + ",eventId=" + eventId);
        }
        // Without a context from AdsGlobalConfig nothing is reported.
        if (AdsGlobalConfig.getContext() != null) {
            // The buildPositionKey result becomes the record's page id, so each position, idea and
            // event combination gets its own key.
            String pageId = buildPositionKey(positionId, ideaId, eventId);
            AdAnalyticsParams adAnalyticsParams =
                    new AdAnalyticsParams();
            // Only the position id and dsp name are set. The idea and event ids reach the record
            // only through the page id key.
            adAnalyticsParams.positionId = positionId;
            adAnalyticsParams.dspName = dspName;
            // pageId always contains underscores, so this check never fails once a context exists.
            if (!TextUtils.isEmpty(pageId)) {
                ImpressionEntity entity = new ImpressionEntity();
                // Fixed page type "3". Network id, sale type, load type and launch type are not
                // set on this record.
                entity.page_type = "3";
                entity.page_id = pageId;

                // 加工原始对象，并上报
                ImpressionEntity.transFields(entity, adAnalyticsParams);
                AdDataReporter.report(entity);
            }
        }
    }

    /**
     * 在后台上报监测链接
     */
    public static void uploadLog(final List<String> trackingUrl, final String userAgent, final int[] ipAddress) {
        if (sDebug) {
            LogUtils.debug("KitAnalytics", "uploadLog userAgent " + userAgent);
        }
        // The list is read only when the task runs, so later changes the caller makes to it are
        // seen by the upload.
        AsyncPool.execute("KitAnalytics", new Runnable() {
            @Override
            public void run() {
                // AnalyticsEntityBuilder rewrites each URL with ipAddress before sending. An empty
                // result sends nothing.
                List<String> processUrls = AnalyticsEntityBuilder.replaceTrackingUrlAttrs(trackingUrl, ipAddress);
                if (!CollectionUtils.isEmptyList(processUrls)) {
                    for (String url : processUrls) {
                        // Each URL goes out as its own request, and TrackingUploader skips empty
                        // entries.
                        TrackingUploader.upload3Log(url, userAgent);
                    }
                }
            }
        });
    }
}
