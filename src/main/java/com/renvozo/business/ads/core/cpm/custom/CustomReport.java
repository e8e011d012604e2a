/*
 * Builds and sends impression and click reports for the custom DSP from a CustomRequest and
 * AdLoadParams. Both methods return silently when either argument is null. Each fills an
 * AdAnalyticsParams with the position id, a new param map and the uuid, and reports an entity only
 * when the request's page id is non-empty. The two differ in where their fields come from:
 * impressions take position, sale type and load type from the load params, while clicks take them
 * from the request.
 */
package com.renvozo.business.ads.core.cpm.custom;

import com.renvozo.business.ads.core.data.MapFactory;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.utils.LogUtils;

public class CustomReport {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Pv、Imp上报
     *
     * @param request      请求
     * @param adLoadParams 参数
     */
    public static void uploadAdPvImpLog(CustomRequest request, AdLoadParams adLoadParams) {
        if (request == null || adLoadParams == null) {
            if (DEBUG) {
                LogUtils.e("CustomAnalytics", "[Report][ReportStack]you have a null adLoadParams or request for uploadAdPvImp at CustomAnalytics.");
            }
            return;
        }
        final String currentPageId = request.getPageId();// 通过当前的请求实体，拿到页面ID
        // An empty or null page type is reported as "1"; the click report below has no such
        // default.
        String pageType = TextUtils.isEmpty(request.getPageType()) ? "1" : request.getPageType();// 通过当前的请求实体，拿到页面类型
        // Position here comes from the load params; for clicks it is the request's getAdType(),
        // which for CustomRequest is its stored position.
        String positionId = String.valueOf(adLoadParams.getPositionId());// 通过拉取广告配置时传入的广告位，拿到广告位ID
        String saleType = adLoadParams.getUploadSaleType(); //当前广告位的售卖类型
        String adLoadType = adLoadParams.getAdLoadType();
        if (DEBUG) {
            LogUtils.d("CustomAnalytics", "[Report][ReportStack] uploadAdPvImpLog meiyin position = " + positionId
                    + " ,loadType = " + adLoadType + " ,saleType = " + saleType);
        }
        AdAnalyticsParams params = new AdAnalyticsParams();
        params.adPositionId = positionId;
        params.paramMap = MapFactory.newParamMap();
        params.uuid = adLoadParams.getUUId();
        // With no page id nothing is reported, even though the params above were already built.
        if (!TextUtils.isEmpty(currentPageId)) {
            final ImpressionEntity entity = new ImpressionEntity();
            entity.page_type = pageType;
            entity.page_id = currentPageId;
            entity.ad_network_id = request.getAdNetworkId();
            entity.sale_type = saleType;
            entity.ad_load_type = adLoadType;
            ImpressionEntity.transFields(entity, params);
            AdDataReporter.report(entity);
        }
    }

    /**
     * 广告点击事件上报
     *
     * @param request      请求
     * @param adLoadParams 参数
     */
    public static void uploadAdClick(CustomRequest request, AdLoadParams adLoadParams) {
        if (request == null || adLoadParams == null) {
            if (DEBUG) {
                LogUtils.e("CustomAnalytics", "[Report][ReportStack]you have a null request for uploadAdClick at BaiduReport.");
            }
            return;
        }
        final String currentPageId = request.getPageId();// 通过当前的请求实体，拿到页面ID
        String pageType = request.getPageType();// 通过当前的请求实体，拿到页面类型
        String positionId = String.valueOf(request.getAdType());// 通过当前的请求实体，拿到广告位ID
        String saleType = request.getSaleType(); //当前广告位的售卖类型
        // Example: Custom.execute sets data type 1 when it found no cache entry, which gives
        // "realtime"; 2, or any value other than 1, gives "cache_Normal".
        String adLoadType = (request.getDataType() == 1 ? "realtime" : "cache_Normal");
        if (DEBUG) {
            LogUtils.d("CustomAnalytics", "[Report][ReportStack] uploadAdClick meiyin position = " + positionId
                    + " ,loadtype = " + adLoadType + " ,saleType = " + saleType);
        }
        AdAnalyticsParams params = new AdAnalyticsParams();
        params.adPositionId = positionId;
        params.paramMap = MapFactory.newParamMap();
        params.uuid = adLoadParams.getUUId();
        if (!TextUtils.isEmpty(currentPageId)) {
            final ClickEntity entity = new ClickEntity();
            entity.page_type = pageType;
            entity.page_id = currentPageId;
            entity.ad_network_id = request.getAdNetworkId();
            entity.sale_type = saleType;
            entity.ad_load_type = adLoadType;
            ImpressionEntity.transFields(entity, params);
            AdDataReporter.report(entity);
        }
    }
}
