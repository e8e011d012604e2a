/*
 * Fetches the app filter list from the server and merges it into AppInstallFilter. buildParams
 * signs a small fixed parameter set. doRequestAsync sends the request with an
 * EncryptResponseCallback, so the decoded content is first saved as today's list, then parsed by
 * JsonResolver.INSTALL_APPS_PARSER and passed to addExpectedPackages. On merge success,
 * AdAnalytics receives the request start time and the returned code. While one request is
 * outstanding, the static inProgress flag makes a new async request return at once.
 */
package com.renvozo.business.ads.core.data.net.task;

import android.os.Build;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.utils.AppInstallFilter;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;
import com.renvozo.http.HttpConfig;
import com.renvozo.e.listener.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告过滤接口请求。
 */
public final class FilterAppTask extends HttpClientTask<String> {

    // 防止同时发起多个过滤接口请求
    /* package */ static volatile boolean inProgress = false;

    public FilterAppTask() {
        super("POST", "/lua/advertv3/getfilterapp.json");
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("os_type", "android");
        params.put("os_version", Integer.toString(Build.VERSION.SDK_INT));
        params.put("sdk_version", "3.4.3");
        params.put("sdk_version_code", Integer.toString(3040300));
        params.put("app_version", AdsGlobalConfig.getAppVersion());
        params.put("appkey", AdsGlobalConfig.getAppKey());
        params.put("timestamp", Long.toString(TimeUtils.nowSeconds()));
        // The token is computed after the other seven keys are in the map and so covers them,
        // which is why it must stay the last put.
        params.put("token", NetUtils.getToken(params));
        return params;
    }

    @Override
    protected HttpConfig createClient() {
        // Returning null makes getHttpClient leave the HttpManager's existing configuration
        // unchanged.
        return null;
    }

    @Override
    protected void doRequestAsync(String method, String url, Callback callback) {
        if(DEBUG9) {
            LogUtils.info("MtbAdsFilterTask", "requestAsyncInternal code start");
        }
        // The save/parse failure, the response failure and both CodeCallback outcomes below reset
        // the flag. A new path that ended without resetting it would block every later filter
        // request in the process.
        if (inProgress) {
            return;
        }
        inProgress = true;
        // Taken before the request is sent, so reportInstallPackage2 can measure from the start of
        // the request.
        final long startTime = System.currentTimeMillis();
        super.doRequestAsync(method, url, new EncryptResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                if (DEBUG9) {
                    LogUtils.debug("MtbAdsFilterTask", "[success] response = " + content);
                }

                AppInstallFilter.InstallAppsList installAppsList;
                // The raw content is cached before parsing, so content that then fails to parse is
                // still saved even though the merge is skipped.
                try {
                    // Update disk cache.
                    AppInstallFilter.INSTANCE.saveTodayList(content);

                    // Process.
                    installAppsList = JsonResolver.INSTALL_APPS_PARSER.parse(content);
                } catch (Exception e) {
                    LogUtils.error(e);
                    inProgress = false;
                    return;
                }

                // Combine with local.
                AppInstallFilter.INSTANCE.addExpectedPackages(installAppsList, new AppInstallFilter.CodeCallback() {
                    @Override
                    public void onFailure() {
                        inProgress = false;
                    }

                    @Override
                    public void onSuccess(String code) {
                        AdAnalytics.reportInstallPackage2(startTime, code);
                        inProgress = false;
                    }
                });
            }

            @Override
            public void onFailure(Exception exception, String responseBodyString) {
                LogUtils.error(exception);
                inProgress = false;
            }
        });
        if(DEBUG9) {
            LogUtils.info("MtbAdsFilterTask", "requestAsyncInternal code end");
        }
    }
}
