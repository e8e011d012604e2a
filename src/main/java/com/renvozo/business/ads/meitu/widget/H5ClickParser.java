/*
 * Turns a click url from a web page into a click report. A url whose scheme is "mtcommand" has its
 * eventId, eventType and attributes query parameters read. The attributes are parsed as a JSON map
 * of strings, and a ClickEntity is sent through AdDataReporter. Urls with any other scheme are
 * only logged, and a null context or uri returns at once.
 */
package com.renvozo.business.ads.meitu.widget;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renvozo.business.ads.analytics.common.entities.bigdata.ClickEntity;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.HashMap;

/**
 * webview页面点击操作解析助手
 *
 */
public final class H5ClickParser {
    private static final boolean DEBUG = LogUtils.DEBUG;

    public static void parseClickUri(Context context, String pageId, Uri uri) {
        if (context == null || uri == null) {
            return;
        }

        String scheme = uri.getScheme();
        if (DEBUG) {
            LogUtils.i("MtbH5UrlParseLogUtil", "parseH5ClickUri schema : " + scheme);
        }
        // The comparison is case-sensitive, so a scheme written in upper case is treated as a
        // different scheme.
        if ("mtcommand".equals(scheme)) { // 如果是meitu标准协议的url
            String eventId = uri.getQueryParameter("eventId");
            String eventType = uri.getQueryParameter("eventType");
            String eventAttributes = uri.getQueryParameter("attributes");
            if (DEBUG) {
                LogUtils.i("MtbH5UrlParseLogUtil", "parseH5ClickUri " + "eventId=" + eventId + ",eventType=" + eventType + ",attributes : " + eventAttributes);
            }
            // A missing or malformed attributes parameter gives null params.
            HashMap<String, String> eventParams = null;
            try {
                // For example, attributes={"a":"1"} gives a map from a to 1.
                eventParams = new Gson().fromJson(eventAttributes, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (JsonParseException e) {
                if (DEBUG) {
                    LogUtils.i("MtbH5UrlParseLogUtil", "parseH5ClickUri attributes parse error : " + e.getMessage());
                }
            }

            ClickEntity clickEntity = new ClickEntity();
            // Every report from this path carries the same page type and no network id.
            clickEntity.page_type = "3";
            clickEntity.page_id = pageId;
            clickEntity.ad_network_id = null;
            clickEntity.event_id = eventId;
            clickEntity.event_type = eventType;
            clickEntity.event_params = eventParams;
            // The report is sent even when the event id, type or params are null.
            AdDataReporter.report(clickEntity);

        } else {
            if (DEBUG) {
                LogUtils.i("MtbH5UrlParseLogUtil", "parseH5ClickUri not meitu h5 url");
            }
        }
    }
}
