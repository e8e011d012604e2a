/*
 * Fetches the cloud control JSON and keeps the raw text in preferences under cloud_control_info.
 * requestCloudInfo returns early when disabled, when INTERNET permission is missing, or when a
 * stored copy already exists, so this class never refreshes a stored copy. The response is stored
 * only if Gson can parse it into a CloudConfig with a non-null message list. getCloudInfo
 * re-parses that stored text on each call.
 */
package com.renvozo.business.ads.analytics.avro;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.common.DeviceUtils;
import com.renvozo.business.ads.analytics.common.PreferenceUtils;
import com.renvozo.business.ads.analytics.common.StatLogger;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.JsonCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 读取云控配置
 */
public class CloudConfigReader {
    /**
     * Setting this to false turns requestCloudInfo into a no-op; stored data stays readable
     * through getCloudInfo.
     */
    public static boolean enabled = true;

    /**
     * 异步获取云控配置信息
     */
    public static void requestCloudInfo(Context context) {
        if (!enabled) {
            return;
        }
        if (!DeviceUtils.hasPermission(AnalyticsDispatcher.getAppContext(), Manifest.permission.INTERNET)) {
            StatLogger.ERROR("CloudInfoUtil", "Stop get request by internet permission denied.");
            return;
        }
        if (hasCloudInfo(context)) {
            return;
        }
        // The callback runs after this method returns, and it keeps only a weak reference to the
        // application context.
        final WeakReference<Context> contextRef =
                new WeakReference<Context>(AnalyticsDispatcher.getAppContext());
        HttpRequest request = new HttpRequest("GET", "https://api.example/public/schema.json");
        HttpManager.getInstance().enqueueDefault(request, new JsonCallback() {
            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, JSONObject result) {
                String content = result.toString();
                CloudConfig cloudEntity = null;
                try {
                    cloudEntity = new Gson().fromJson(content, CloudConfig.class);
                } catch (JsonSyntaxException e) {
                }
                // A parse failure leaves cloudEntity null, so malformed JSON is silently not
                // stored.
                if (cloudEntity != null && cloudEntity.messages != null) {
                    PreferenceUtils.putPreference(contextRef.get(), "cloud_control_info", content);
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception exception) {
                StatLogger.WARN("CloudInfoUtil", "onException e : " + exception.toString());
            }
        });
    }

    /**
     * Returns null when nothing is stored; stored text that fails to parse throws
     * JsonSyntaxException to the caller.
     */
    public static CloudConfig getCloudInfo(Context context)
            throws JsonSyntaxException {
        String content = PreferenceUtils.getPreference(context, "cloud_control_info", "");
        return TextUtils.isEmpty(content) ? null : new Gson().fromJson(content, CloudConfig.class);
    }

    public static boolean hasCloudInfo(Context context) {
        return !TextUtils.isEmpty(PreferenceUtils.getPreference(context, "cloud_control_info", ""));
    }
}
