/*
 * Builds Baidu ad analytics entities and passes them to AdDataReporter: uploadAdPvImp reports an
 * impression and uploadAdClick reports a click. Both methods are static and keep no state. They
 * take their fields from a CpmRequest and an AdLoadParams, and they send nothing when either
 * argument is null or the request's page id is empty. They differ in where the position, sale type
 * and load type come from.
 */
package com.renvozo.business.ads.baidu;

import com.renvozo.business.ads.core.data.MapFactory;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.cpm.generator.CpmRequest;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 百度广告上报工具类
 */
public class BaiduReport {

    /**
     * Static final, so it is read once when the class initialises; it only gates log calls and
     * never the reporting itself.
     */
    private static final boolean debug = LogUtils.isEnabled;

    /*************** 收集日志信息，开始  ****************/

    /**
     * 上报百度广告展示数据
     *
     * @param request      广告请求
     * @param adLoadParams 广告加载参数
     */
    public static void uploadAdPvImp(final CpmRequest request, final AdLoadParams adLoadParams) {
        // If either argument is missing, the call ends with at most a debug log and the impression
        // is silently dropped.
        if (request == null || adLoadParams == null) {
            if (debug) {
                LogUtils.e("BaiduReport", "[Report][ReportStack]you have a null adLoadParams or request for uploadAdPvImp at BaiduReport.");
            }
            return;
        }

        final String pageid = request.getPageId(); // 页面id
        // A null or empty page type falls back to "1"; for example, getPageType() returning ""
        // gives page_type "1".
        String pagetype = TextUtils.isEmpty(request.getPageType()) ? "1" : request.getPageType(); // 页面类型
        // Here the position, sale type and load type all come from the load params, unlike
        // uploadAdClick, which reads them from the request.
        final String positionId = String.valueOf(adLoadParams.getPositionId());
        final String saletype = adLoadParams.getUploadSaleType();
        final String loadtype = adLoadParams.getAdLoadType();

        if (debug) {
            LogUtils.d("BaiduReport", "[Report][ReportStack] uploadAdPvImpLog baidu position = " + positionId
                    + " ,loadType = " + loadtype + " ,saleType = " + saletype);
        }

        AdAnalyticsParams params = new AdAnalyticsParams();
        params.positionId = positionId;
        params.paramMap = MapFactory.newParamMap();
        params.uuid = adLoadParams.getUUId();

        // Without a page id nothing is reported, and the params prepared above are discarded.
        if (!TextUtils.isEmpty(pageid)) {
            ImpressionEntity entity = new ImpressionEntity();
            entity.page_type = pagetype;
            entity.page_id = pageid;
            entity.ad_network_id = "baidu";
            entity.sale_type = saletype;
            entity.ad_load_type = loadtype;
            // transFields runs only after params holds the position, a fresh param map and the
            // uuid; the network id is fixed to "baidu".
            ImpressionEntity.transFields(entity, params);

            AdDataReporter.report(entity);
        }
    }

    /**
     * 广告点击日志
     *
     * @param request 广告请求
     */
    public static void uploadAdClick(final CpmRequest request, final AdLoadParams adLoadParams) {
        // adLoadParams is still required here, although only its uuid is used below.
        if (request == null || adLoadParams == null) {
            if (debug) {
                LogUtils.e("BaiduReport", "[Report][ReportStack]you have a null request for uploadAdClick at BaiduReport.");
            }
            return;
        }

        final String pageid = request.getPageId(); // 页面id
        final String pagetype = request.getPageType(); // 页面类型
        // The position is the request's ad type, and the page type is passed through without the
        // "1" default used for impressions.
        final String positionId = String.valueOf(request.getAdType());
        final String saletype = request.getSaleType();
        // A data type of 1 maps to "realtime"; any other value, such as 0 or 2, maps to
        // "cache_Normal".
        final String loadtype = request.getDataType() == 1 ? "realtime" : "cache_Normal";

        if (debug) {
            LogUtils.d("BaiduReport", "[Report][ReportStack] uploadAdClick baidu position = " + positionId + " ,loadtype = " + loadtype + " ,saleType = " + saletype);
        }

        AdAnalyticsParams params = new AdAnalyticsParams();
        params.positionId = positionId;
        params.paramMap = MapFactory.newParamMap();
        params.uuid = adLoadParams.getUUId();

        if (!TextUtils.isEmpty(pageid)) {
            ClickEntity entity = new ClickEntity();
            entity.page_type = pagetype;
            entity.page_id = pageid;
            entity.ad_network_id = "baidu";
            entity.sale_type = saletype;
            entity.ad_load_type = loadtype;
            // The click entity also goes through ImpressionEntity.transFields, with the same kind
            // of freshly built params as impressions.
            ImpressionEntity.transFields(entity, params);

            AdDataReporter.report(entity);
        }
    }

    /*************** 收集日志信息，结束  ****************/
}
