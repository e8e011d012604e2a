/*
 * Posts a request for the SDK's backend settings with app, device and locale parameters plus a
 * token derived from them. A 200 response without error_code is first checked by parsing it into
 * SettingsBean. It is then saved through handleResponse, which also starts the installed-package
 * upload, and the caller's callback gets a null result. Any other outcome passes an exception to
 * the callback. Every outcome is reported once through reportSetting2 with the start time and a
 * result code.
 */
package com.renvozo.business.ads.core.data.net.task;

import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.AppInstallHelper;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.SettingsBean;
import com.renvozo.business.ads.core.utils.DeviceUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.utils.StringUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;
import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.e.download.JsonCallback;
import com.renvozo.e.listener.Callback;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 获取 SDK 相关后台配置。
 */
public final class SettingsTask extends HttpClientTask<String> {
    private static final String TAG = "SettingsTask";

    String adJoinId;

    public SettingsTask() {
        super("POST", "/lua/advertv3/getsetting.json");
    }

    @Override
    protected Map<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();

        // 去掉设备信息中的空格
        String product = DeviceUtils.getDeviceModelInfo();
        // Whitespace is removed from the model string. A null or empty value becomes an empty
        // string, so the parameter is never null.
        if (TextUtils.isEmpty(product)) {
            product = "";
        } else {
            product = StringUtils.removeWhitespace(product);
        }

        params.put("app_version", AdsGlobalConfig.getAppVersion());
        params.put("sdk_version", "3.4.3");
        params.put("sdk_version_code", Integer.toString(3040300));
        params.put("app_key", AdsGlobalConfig.getAppKey());
        params.put("platform", "2"); // Android 平台
        params.put("resolution", ScreenUtils.getScreenSizeString(context));
        params.put("channel", AdsGlobalConfig.getChannel());
        params.put("channel_id", AdsGlobalConfig.getChannelId());
        params.put("language", DeviceUtils.getLocaleString(context));
        params.put("timestamp", Long.toString(TimeUtils.nowSeconds()));

        // 设备号信息
        params.put("device_id", NetUtils.getImei());
        params.put("android_id", DeviceUtils.getAndroidId(context));

        // 设备型号名称
        params.put("product", product.trim());

        // 设备当前android版本
        params.put("version", Build.VERSION.RELEASE);

        // 每次请求都生成一个新的Ad_join_id
        adJoinId = UUID.randomUUID().toString();

        // ad_join_id
        params.put("ad_join_id", adJoinId);

        // The token is computed after every other parameter is in the map, so getToken receives
        // all of them. A parameter put after this line would not be part of what it sees.
        params.put("token", NetUtils.getToken(params));

        if (DEBUG) {
            LogUtils.d(TAG, params.toString());
        }
        return params;
    }

    @Override
    protected HttpConfig createClient() {
        return null;
    }

    protected void handleResponse(final String doc) {
        if (DEBUG) {
            LogUtils.d(TAG, "[render][round][PreloadTest] API settings response : " + doc);
        }
        // An empty response saves nothing and skips the package upload.
        if (!TextUtils.isEmpty(doc)) {
            SettingsManager.saveSettingsCache(doc);
            if (DEBUG) {
                LogUtils.d(TAG, "[SettingsTask] doResponse getFilter start");
            }
            AppInstallHelper.uploadInstallPackages();
        } else {
            if (DEBUG) {
                LogUtils.w(TAG, "[SettingsTask] doResponse is null !!!");
            }
        }
    }

    @Override
    protected void doRequestAsync(final String method, final String url, final Callback callback) {
        if (DEBUG) {
            LogUtils.i(TAG, "requestAsync url:" + url);
        }
        final long startTime = System.currentTimeMillis();
        super.doRequestAsync(method, url, new JsonCallback() {
            @Override
            public void onSuccess(final int code, final Map<String, List<String>> headers, final JSONObject response) {
                int result = code;
                // result starts as the HTTP status. It is overwritten by an exception-derived code
                // or by the body's error_code, and stays 200 on success. For a non-200 status it
                // stays that status, for example 500.
                if (code == HttpURLConnection.HTTP_OK) {// 成功返回
                    if (!response.has("error_code")) { // 数据正确
                        try {
                            // The parsed bean is discarded. The call only makes a body that cannot
                            // map to SettingsBean throw and take the catch path before anything is
                            // saved.
                            new Gson().fromJson(response.toString(), SettingsBean.class);
                            SettingsTask.this.handleResponse(response.toString());
                            if (DEBUG) {
                                LogUtils.d(TAG, "API settings 保存完setting信息，回调handleResponse， callback : " + callback);
                            }
                            if (callback != null) {
                                callback.onResult((HttpResponse) null);
                            }
                        } catch (Exception e) {
                            result = MtbAnalyticConstants.ErrorCode.fromException(e);
                            if (callback != null) {
                                callback.onResult(null, e);
                            }
                        }
                    } else {
                        // For a body such as {"error_code":1001}, result becomes 1001 and the
                        // callback gets "error_code 1001". optInt yields 0 if the value is not a
                        // number.
                        result = response.optInt("error_code");
                        if (callback != null) {
                            callback.onResult(null, new Exception("error_code " + result));
                        }
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d(TAG, "API settings response failed : " + code);
                    }
                    if (callback != null) {
                        callback.onResult(null, new Exception("http code " + code));
                    }
                }
                // The success report takes ad_join_id from the response body, with an empty string
                // if the key is absent. Failure reports use the id generated in buildParams.
                AdAnalytics.reportSetting2(startTime, result, response != null ? response.optString("ad_join_id") :
                        "");
            }

            @Override
            public void onFailure(final HttpRequest request, final Exception e) {
                if (DEBUG) {
                    LogUtils.d(TAG, "API settings response error : " + e.getMessage());
                }

                if (callback != null) {
                    callback.onResult(null, e);
                }
                AdAnalytics.reportSetting2(startTime, MtbAnalyticConstants.ErrorCode.fromException(e), adJoinId);
            }
        });
    }
}
