/*
 * Builds impression and click records for the admob network and hands them to the shared reporter.
 * Both methods fill an AdAnalyticsParams with the unit id. They add a fresh parameter map and a
 * uuid only when request data is given, then copy those params into the entity through
 * ImpressionEntity.transFields. Nothing is reported when the page id is empty, so a page id must
 * be available before calling.
 */
package com.renvozo.business.ads.admob.data;

import com.renvozo.business.ads.core.data.MapFactory;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ImpressionEntity;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * admob上报工具类
 */

public final class AdmobAnalyticsUpload {
    private static final String TAG = "MtbAdmobAnalyticsUpload";
    private static final boolean DEBUG = LogUtils.isEnabled;

    public static void uploadAdShow(int adPositionId, String pageType, String pageId, String sale_type, String ad_load_type, String uuid, AbsRequest adData) {
        // A null or empty page type falls back to "1", the same value the click path in
        // AdmobNetwork passes.
        if (pageType == null || "".equals(pageType)) {
            pageType = "1";
        }

        AdAnalyticsParams adAnalyticsParams = new AdAnalyticsParams();
        adAnalyticsParams.unitId = String.valueOf(adPositionId);
        // Without request data the params carry only the unit id; paramMap and uuId stay unset.
        if (adData != null) {
            if (DEBUG) LogUtils.d(TAG, "[ABTest] Upload Admob show abtest hb_style = " + adData.getHbStyle());
            adAnalyticsParams.paramMap = MapFactory.newParamMap();
            adAnalyticsParams.uuId = uuid;
        }

        // An empty or null page id skips the report entirely, even though the params were already
        // built.
        if (!TextUtils.isEmpty(pageId)) {
            //sale_type：广告的售卖方式
            ImpressionEntity impressionEntity = new ImpressionEntity();
            impressionEntity.page_type = pageType;
            impressionEntity.page_id = pageId;
            impressionEntity.ad_network_id = "admob";
            impressionEntity.sale_type = sale_type;
            impressionEntity.ad_load_type = ad_load_type;
            ImpressionEntity.transFields(impressionEntity, adAnalyticsParams);
            AdDataReporter.report(impressionEntity);
        }
    }

    public static void uploadAdClick(String pageId, String pageType, int adPositionId, String sale_type, String ad_load_type, AbsRequest adData, AdLoadParams adLoadParams) {
        if (DEBUG) LogUtils.i(TAG, "uploadAdClick unitId=" + adPositionId);

        AdAnalyticsParams adAnalyticsParams = new AdAnalyticsParams();
        adAnalyticsParams.unitId = String.valueOf(adPositionId);
        if (adData != null) {
            if (DEBUG) LogUtils.d(TAG, "[ABTest] Upload Admob click abtest hb_style = " + adData.getHbStyle());
            adAnalyticsParams.paramMap = MapFactory.newParamMap();
            // The uuid comes from the load params rather than from a caller argument; a null
            // adLoadParams yields an empty string.
            adAnalyticsParams.uuId = adLoadParams != null ? adLoadParams.getUUId() : "";
        }

        if (!TextUtils.isEmpty(pageId)) {
            ClickEntity clickEntity = new ClickEntity();
            clickEntity.page_type = pageType;
            clickEntity.page_id = pageId;
            clickEntity.ad_network_id = "admob";
            clickEntity.sale_type = sale_type;
            clickEntity.ad_load_type = ad_load_type;
            // The same transFields helper used for impressions copies the params into the click
            // entity.
            ImpressionEntity.transFields(clickEntity, adAnalyticsParams);
            AdDataReporter.report(clickEntity);
        }
    }
}
