/*
 * Sends Tencent ad impression and click events to the analytics reporter. Each method returns
 * early on a null request or null params. It then fills an AdAnalyticsParams with the position and
 * UUID and builds an event entity carrying page, network, sale type and load type. The analytics
 * fields are copied onto that entity through ImpressionEntity.transFields before
 * AdDataReporter.report sends it. The two paths differ in where values come from: impressions take
 * position, sale type and load type from AdLoadParams, while clicks take them from the request.
 */
package com.renvozo.business.ads.tencent;

import com.renvozo.business.ads.core.data.MapFactory;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.utils.LogUtils;

public class TencentAdsReporter {

    private static final boolean DEBUG = com.renvozo.business.ads.core.utils.LogUtils.DEBUG;

    public static void uploadAdPvImp(final TencentAdsData tencentAdsData, final AdLoadParams params) {
        if (tencentAdsData == null || params == null) {
            if (DEBUG) {
                LogUtils.e("TencentReport", "[ReportStack]you have a null request for " + ("uploadAdPvImp" + " at TencentReport."));
            }
            return;
        }
        final String pageId = tencentAdsData.getPageId();
        // A null or empty page type is reported as "1"; the click path does not apply this
        // default.
        final String pageType = TextUtils.isEmpty(tencentAdsData.getPageType()) ? "1" : tencentAdsData.getPageType();
        // The impression position comes from the load params, not from the request's getAdType as
        // in clicks.
        final int position = params.getPositionId();
        final String dspName = "gdt";
        final String billingType = params.getUploadSaleType();
        final String adLoadType = params.getAdLoadType();

        if (DEBUG) {
            LogUtils.d("TencentReport", "[ReportStack]TencentReport uploadAdPvImpLog position = " + position
                    + ", pageType = " + pageType
                    + ", pageId = " + pageId
                    + ", saleType = " + billingType);
        }

        AdAnalyticsParams adAnalyticsParams = new AdAnalyticsParams();
        adAnalyticsParams.adPositionId = String.valueOf(position);
        adAnalyticsParams.eventParams = MapFactory.newParamMap();
        adAnalyticsParams.uuid = params.getUUId();
        // Without a page id no event is sent, the analytics params built above go unused, and the
        // method returns silently.
        if (!TextUtils.isEmpty(pageId)) {
            ImpressionEntity impressionEntity = new ImpressionEntity();
            impressionEntity.page_type = pageType;
            impressionEntity.page_id = pageId;
            impressionEntity.ad_network_id = dspName;
            impressionEntity.sale_type = billingType;
            impressionEntity.ad_load_type = adLoadType;

            ImpressionEntity.transFields(impressionEntity, adAnalyticsParams);

            AdDataReporter.report(impressionEntity);
        }
    }

    /**
     * 上报 Tencent 广告点击事件
     */
    public static void uploadAdClick(final TencentAdsData tencentAdsData, final AdLoadParams params) {
        if (tencentAdsData == null || params == null) {
            if (DEBUG) {
                LogUtils.e("TencentReport", "[ReportStack]you have a null request for " + ("uploadAdPvImp" + " at TencentReport."));
            }
            return;
        }
        // The position here is the request's ad type, which TencentAdsData holds as the value
        // given to setPosition.
        final int position = tencentAdsData.getAdType();
        final String pageId = tencentAdsData.getPageId();
        final String pageType = tencentAdsData.getPageType();
        final String dspName = "gdt";
        final String saleType = tencentAdsData.getSaleType();
        // A data type of 1 maps to "realtime" and any other value to "cache_Normal". Impressions
        // instead pass the load type from AdLoadParams through unchanged.
        final String adLoadType = tencentAdsData.getDataType() == 1 ? "realtime" : "cache_Normal";
        if (DEBUG) {
            LogUtils.i("TencentReport", "[ReportStack]TencentReport uploadAdClick position=" + position);
        }

        AdAnalyticsParams adAnalyticsParams = new AdAnalyticsParams();
        adAnalyticsParams.adPositionId = String.valueOf(position);
        adAnalyticsParams.eventParams = MapFactory.newParamMap();
        adAnalyticsParams.uuid = params.getUUId();
        if (!TextUtils.isEmpty(pageId)) {
            ClickEntity clickEntity = new ClickEntity();
            clickEntity.page_type = pageType;
            clickEntity.page_id = pageId;
            clickEntity.ad_network_id = dspName;
            clickEntity.sale_type = saleType;
            clickEntity.ad_load_type = adLoadType;

            // The same helper used for impressions copies the analytics params onto the click
            // entity.
            ImpressionEntity.transFields(clickEntity, adAnalyticsParams);

            AdDataReporter.report(clickEntity);
        }
    }
}
