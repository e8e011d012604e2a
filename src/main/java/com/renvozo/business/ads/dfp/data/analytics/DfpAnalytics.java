/*
 * Turns a DfpRequest and optional load params into impression and click entities and hands them to
 * AdDataReporter. The impression path has logAdImpression read the request's fields and pass them
 * to logAdImpressionEntity, which defaults the page type and builds the analytics params.
 * logAdClick repeats that field extraction inline for clicks. logAdClickFromReport builds its
 * params from ReportInfoBean and adds a launch type looked up from the page id.
 * logAdImpressionEntity and logAdClick drop the event when the page id is empty;
 * logAdClickFromReport has no such check.
 */
package com.renvozo.business.ads.dfp.data.analytics;

import android.text.TextUtils;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.ImpressionLogger;
import com.renvozo.business.ads.core.data.MapFactory;
import com.renvozo.business.ads.core.data.StartupPageIdHelper;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.dfp.DfpRequest;

public class DfpAnalytics {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * request only decides whether paramMap and adJoinId are filled in; with a null request the
     * params carry only the position.
     */
    private static void logAdImpressionEntity(int typeArg, String pageTypeArg, String pageIdArg, String saleTypeArg,
            String adLoadTypeArg, String dspExactNameArg, String adJoinIdArg, AbsRequest request) {
        String pageType = pageTypeArg;
        String pageId = pageIdArg;
        // Only impressions get this default of "1"; logAdClick passes the request's page type
        // through unchanged, even when empty.
        if (TextUtils.isEmpty(pageTypeArg)) {
            pageType = "1";
        }
        int position = typeArg;
        String saleType = saleTypeArg;
        String adLoadType = adLoadTypeArg;
        String adNetworkId = dspExactNameArg;

        AdAnalyticsParams adAnalyticsParams = new AdAnalyticsParams();
        // The ad type number is sent as text, e.g. 3 becomes "3".
        adAnalyticsParams.position = String.valueOf(position);
        if (request != null) {
            if (DEBUG) {
                LogUtils.debug("DfpAnalytics", "[ABTest] Upload DFP show abtest hb_style = "
                        + request.getHbStyle());
            }
            // A fresh param map is created for every event, so nothing is shared between reports.
            adAnalyticsParams.paramMap = MapFactory.newParamMap();
            adAnalyticsParams.adJoinId = adJoinIdArg;
        }
        // Without a page id nothing is reported and no error is raised.
        if (!TextUtils.isEmpty(pageId)) {

            ImpressionEntity impressionEntity = new ImpressionEntity();
            impressionEntity.page_type = pageType;
            impressionEntity.page_id = pageId;
            impressionEntity.ad_network_id = adNetworkId;
            impressionEntity.sale_type = saleType;
            impressionEntity.ad_load_type = adLoadType;
            // transFields copies the params onto the entity, so it must run before report or the
            // position and join id would be missing.
            ImpressionEntity.transFields(impressionEntity, adAnalyticsParams);
            AdDataReporter.report(impressionEntity);
        }
    }

    public static void logAdClick(DfpRequest dfpRequest, AdLoadParams params) {
        if (DEBUG) {
            LogUtils.debug("DfpAnalytics", "DFP logAdClick, dfpRequest : " + dfpRequest);
        }
        // A null request ends the call without reporting a click.
        if (dfpRequest == null) {
            return;
        }

        if (DEBUG) {
            LogUtils.debug("DfpAnalytics", "DFP logAdImpression, dfpRequest != null");
        }

        int position = dfpRequest.getAdType();
        String pageId = dfpRequest.getPageId();
        String pageType = dfpRequest.getPageType();
        String saleType = dfpRequest.getSaleType();
        String adNetworkId = dfpRequest.getDspExactName();
        // The request's data type is mapped to a launch-type name by ImpressionLogger and reported
        // as ad_load_type.
        String adLoadType = ImpressionLogger.getLaunchTypeName(dfpRequest.getDataType());

        AdAnalyticsParams adAnalyticsParams = new AdAnalyticsParams();
        adAnalyticsParams.position = String.valueOf(position);
        if (DEBUG) {
            LogUtils.debug("DfpAnalytics", "[ABTest] Upload DFP show abtest hb_style = "
                    + dfpRequest.getHbStyle());
        }
        adAnalyticsParams.paramMap = MapFactory.newParamMap();
        // Null params yield an empty join id rather than null.
        adAnalyticsParams.adJoinId = params != null ? params.getUUId() : "";

        if (DEBUG) {
            LogUtils.info("DfpAnalytics", "DFP logAdClick 上报详情：\nposition       : " + position
                    + "\npage_id         : " + pageId
                    + "\npage_type       : " + pageType
                    + "\ndspExactName   : " + adNetworkId
                    + "\nad_join_id     : " + adAnalyticsParams.adJoinId
                    + "\nad_load_type     : " + adLoadType
            );
        }
        // Same rule as impressions: an empty page id suppresses the click report.
        if (!TextUtils.isEmpty(pageId)) {

            ClickEntity clickEntity = new ClickEntity();
            clickEntity.page_type = pageType;
            clickEntity.page_id = pageId;
            clickEntity.ad_network_id = adNetworkId;
            clickEntity.sale_type = saleType;
            clickEntity.ad_load_type = adLoadType;
            ImpressionEntity.transFields(clickEntity, adAnalyticsParams);
            AdDataReporter.report(clickEntity);
        }
    }

    /**
     * dfpRequest is dereferenced at once, so it must not be null; the network id comes from the
     * argument rather than the request, and the click is reported even when the page id is empty.
     */
    public static void logAdClickFromReport(String saler, String ad_id, DfpRequest dfpRequest, String adNetworkId) {
        String saleType = dfpRequest.getSaleType();
        String adLoadType = ImpressionLogger.getLaunchTypeName(dfpRequest.getDataType());
        // launch_type is set only on this path, derived from the page id through
        // StartupPageIdHelper.
        int launchType = StartupPageIdHelper.getPageIdByKey(dfpRequest.getPageId());

        // Params come from the saler and ad_id arguments instead of the request's ad type and load
        // params.
        AdAnalyticsParams adAnalyticsParams = ReportInfoBean.toAnalyticsAdEntity(null, saler, ad_id, "", "", null);

        ClickEntity clickEntity = new ClickEntity();
        clickEntity.page_type = dfpRequest.getPageType();
        clickEntity.page_id = dfpRequest.getPageId();
        clickEntity.ad_network_id = adNetworkId;
        clickEntity.sale_type = saleType;
        clickEntity.launch_type = launchType;
        clickEntity.ad_load_type = adLoadType;
        ImpressionEntity.transFields(clickEntity, adAnalyticsParams);
        AdDataReporter.report(clickEntity);
    }

    public static void logAdImpression(DfpRequest dfpRequest, AdLoadParams params) {
        if (DEBUG) {
            LogUtils.debug("DfpAnalytics", "DFP logAdImpression, dfpRequest : " + dfpRequest);
        }
        if (dfpRequest == null) {
            return;
        }

        if (DEBUG) {
            LogUtils.debug("DfpAnalytics", "DFP logAdImpression, dfpRequest != null");
        }

        int position = dfpRequest.getAdType();
        String pageId = dfpRequest.getPageId();
        String pageType = dfpRequest.getPageType();
        String saleType = dfpRequest.getSaleType();
        String adNetworkId = dfpRequest.getDspExactName();
        String adLoadType = ImpressionLogger.getLaunchTypeName(dfpRequest.getDataType());
        // Null params give an empty join id, which logAdImpressionEntity stores only because the
        // request is non-null here.
        String adJoinId = params != null ? params.getUUId() : "";

        // The entity is built and reported here, before the debug summary is logged.
        logAdImpressionEntity(position, pageType, pageId, saleType, adLoadType, adNetworkId, adJoinId, dfpRequest);

        if (DEBUG) {
            LogUtils.info("DfpAnalytics", "DFP logAdImpression 上报详情：\nposition       : " + position
                    + "\npageId         : " + pageId
                    + "\nsaleType       : " + saleType
                    + "\nadJoinId       : " + adJoinId
                    + "\npageType       : " + pageType
                    + "\ndspExactName   : " + adNetworkId
                    + "\nadLoadType     : " + adLoadType
                    + "\n"
            );
        }
    }
}
