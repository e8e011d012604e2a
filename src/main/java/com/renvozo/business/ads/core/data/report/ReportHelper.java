/*
 * Thin wrappers over AnalyticsDispatcher, plus a mapping from a request's data type to an
 * upload-type label.
 */
package com.renvozo.business.ads.core.data.report;

import android.content.Context;

import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.core.AbsRequest;

/**
 * 数据上报辅助
 */
public final class ReportHelper {

    /**
     * 获取上传上报数据的类型（实时或者缓存）
     * 1:实时，2：缓存
     */
    public static String getUploadType(AbsRequest request) {
        // Data type 1 gives "realtime", 2 gives "cache_Normal", and any other value or a null
        // request gives null.
        String uploadType = null;
        if (request != null) {
            if (1 == request.getDataType()) {
                uploadType = "realtime";
            } else if (2 == request.getDataType()) {
                uploadType = "cache_Normal";
            }
        }
        return uploadType;
    }

    public static void flushReports() {
        AnalyticsDispatcher.getInstance().start2();
    }

    public static void sendReport(Context context, String appKey, String imei, String gid, String mac, String androidId,
            String versionName, boolean isDebug) {
        // Only initializes the dispatcher with the context, key, device identifiers, version name
        // and debug flag; no entity is built or sent here.
        AnalyticsDispatcher.getInstance().init(context, appKey, imei, gid, mac, androidId, versionName,
                isDebug);
    }

}
