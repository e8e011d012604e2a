/*
 * Builds and sends display-related analytics. Request upload types and cache flushing go through
 * ReportHelper, and impression entities go through AdDataReporter.
 */
package com.renvozo.business.ads.core.data.report;

import android.content.Context;

import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.core.AbsRequest;

/**
 * 展示相关的统计上报。
 */
public final class AnalyticsReporter {

    private AnalyticsReporter() {
    }

    /**
     * 广告请求数据的上报类型（实时或缓存）。
     */
    public static String toAnalyticsParams(AbsRequest request) {
        // Delegates to ReportHelper to choose the upload type for this request.
        return ReportHelper.getUploadType(request);
    }

    /**
     * 发送缓存的统计数据。
     */
    public static void flushCache() {
        ReportHelper.flushReports();
    }

    public static void logImpressionData(Context context, String dspName, String dspId, String positionId, String adId,
                                         String adIdeaId, String saleType, boolean isSupplyQuantity) {
        ImpressionEntity entity = new ImpressionEntity();
        // page_type is always "1" here. Note the field mapping: dspId goes to page_id and dspName
        // goes to ad_network_id.
        entity.page_type = "1";
        entity.page_id = dspId;
        entity.ad_network_id = dspName;
        entity.ad_position_id = positionId;
        entity.ad_id = adId;
        entity.ad_idea_id = adIdeaId;
        entity.sale_type = saleType;
        // The fixed marker is set only for supply-quantity impressions; all others carry an empty
        // string.
        entity.ad_load_type = isSupplyQuantity ? "cache_Buliang" : "";
        AdDataReporter.report(entity);
    }
}
