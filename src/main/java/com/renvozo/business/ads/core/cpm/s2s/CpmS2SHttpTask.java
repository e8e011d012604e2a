/*
 * Sends one server-to-server ad request as a POST and turns the reply into a Callback result on
 * the main thread. buildParams assembles the form fields and creates a fresh ad_join_id, which
 * requestAd reuses when it reports a failed load. A parsed reply with a present first ad entry
 * goes to onSuccess. An empty ad list, a null first entry, a parse failure or a network exception
 * becomes onFailure with a negative code. Every outcome is also reported through AdAnalytics with
 * the start time the caller passed in.
 */
package com.renvozo.business.ads.core.cpm.s2s;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.Loads2sBean;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.data.net.task.CommonParams;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 此类描述的是： Cpm 广告请求接口
 */
public class CpmS2SHttpTask extends S2SHttpTask {
    /**
     * 广告位 ID
     */
    private String position;
    /**
     * 渠道服务端标识名称
     */
    private String serviceName;
    /**
     * 回调
     */
    private Callback callback;
    /**
     * All Callback calls and analytics reports are posted through this main-thread handler, so
     * callers may touch UI state inside them.
     */
    private Handler mainHandler;
    /**
     * Set on each buildParams call; the exception report carries the latest value, so it matches
     * the request that failed.
     */
    private String adJoinId;
    /**
     * Passed unchanged to the client; this class reads it only for the timeout values in the debug
     * log.
     */
    private HttpConfig timeoutConfig;
    private ConfigInfo configInfo;
    private ConfigInfo.Config config;

    public CpmS2SHttpTask(String serviceName, ConfigInfo.Config config, ConfigInfo configInfo, Callback callback) {
        super("POST", "/lua/advertv3/gets2s.json");
        this.serviceName = serviceName;
        // The numeric position from configInfo is sent as text.
        this.position = String.valueOf(configInfo.getPosition());
        timeoutConfig = new HttpConfig();
        mainHandler = new Handler(Looper.getMainLooper());
        this.callback = callback;
        this.config = config;
        this.configInfo = configInfo;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("position", position);
        params.put("service_name", serviceName);
        params.put("bundle", getBundle());
        params.put("user_agent", getUserAgent());
        // A new random id on every build, so rebuilding the parameters changes the id that later
        // failure reports use.
        adJoinId = UUID.randomUUID().toString();
        params.put("ad_join_id", adJoinId);

        CommonParams.fillCommonParams(params);

        if (DEBUG) {
            LogUtils.d("CpmS2SHttpTask", params.toString());
        }
        return params;
    }

    public void requestAd(final long startTime) {
        doRequestWithClient("POST", resolveUrl(path), new ResponseCallback() {
            @Override
            public void onResponse(int code, Map<String, List<String>> headers, final String body) {
                if (DEBUG) {
                    LogUtils.d("CpmS2SHttpTask", "[cpmHttpTask] onResponse " + body);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Loads2sBean loads2sBean;
                        AdsInfoBean adsInfo = null;
                        // Stays 200 when an ad is found; otherwise it takes the server's
                        // error_code for the analytics report.
                        int errorCode = 200;
                        try {
                            loads2sBean = new Gson().fromJson(body, Loads2sBean.class);

                            // An empty ad list counts as a failure: the server's error_code goes
                            // to analytics, while the callback still gets -1000 below.
                            if (loads2sBean == null || CollectionUtils.isEmptyList(loads2sBean.ad_data)) {
                                errorCode = loads2sBean.error_code;
                            } else {
                                adsInfo = loads2sBean.ad_data.get(0);
                                if (adsInfo != null) {
                                    // The response-level user agent is copied onto the single ad
                                    // entry, so later users of that entry have it.
                                    adsInfo.user_agent = loads2sBean.user_agent;
                                }
                            }

                        } catch (Exception e) {
                            LogUtils.repostException(e);
                            // Parse failures reuse the exception path, so a malformed body is
                            // reported as -200 and nothing is delivered to onSuccess.
                            onException(null, e);
                            return;
                        }
                        if (adsInfo != null) {
                            callback.onSuccess(config, loads2sBean);
                        } else {
                            callback.onFailure(config, -1000);
                        }

                        // Reached after both a success and the empty-ad failure, with errorCode
                        // 200 for a delivered ad and the server code otherwise.
                        AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.LOADS2S, loads2sBean.ad_network_id, startTime, configInfo.getPosition(), errorCode, adsInfo);
                    }
                });
            }

            @Override
            public void onException(HttpRequest request, final Exception e) {
                if (DEBUG) {
                    LogUtils.d("CpmS2SHttpTask", "[cpmHttpTask] onException spend = " + (System.currentTimeMillis() - startTime) + "ms with "
                            + "getSocket_connect_time_out = " + timeoutConfig.getConnectTimeout()
                            + " getSocket_read_time_out = " + timeoutConfig.getReadTimeout() + " getSocket_write_time_out = " + timeoutConfig.getWriteTimeout());
                }
                if (DEBUG) {
                    LogUtils.d("CpmS2SHttpTask", "HttpTask exception " + e.toString());
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int errorCode;
                        // Maps the exception to a code: unknown host gives -300, socket timeout
                        // -100, malformed JSON -200, anything else -1000.
                        if (e instanceof UnknownHostException) {
                            errorCode = -300;
                        } else if (e instanceof SocketTimeoutException) {
                            errorCode = -100;
                        } else if (e instanceof JsonSyntaxException) {
                            errorCode = -200;
                        } else {
                            errorCode = -1000;
                        }
                        callback.onFailure(config, errorCode);

                        // No ad was parsed, so a blank bean carries only the ad_join_id into the
                        // report.
                        AdsInfoBean adsInfoBean = new AdsInfoBean();
                        adsInfoBean.report_info = new ReportInfoBean();
                        adsInfoBean.report_info.ad_join_id = adJoinId;
                        AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.LOADS2S, "", startTime, configInfo.getPosition(), errorCode, adsInfoBean);
                    }
                });
            }
        }, timeoutConfig);
    }

    @Override
    protected void doRequestAsync(String method, String url, com.renvozo.e.listener.Callback callback) {
        if (DEBUG) {
            LogUtils.d("CpmS2SHttpTask", "download s2s requestAsync url:" + url);
        }
        // Only adds a debug log before delegating.
        super.doRequestAsync(method, url, callback);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public interface Callback {
        /**
         * 成功返回
         *
         * @param loads2sBean 返回的广告对象
         */
        void onSuccess(ConfigInfo.Config configInfo, @NonNull Loads2sBean loads2sBean);

        /**
         * 错误
         */
        void onFailure(ConfigInfo.Config configInfo, int errorCode);
    }
}
