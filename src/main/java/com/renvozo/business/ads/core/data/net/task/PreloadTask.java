/*
 * Posts a request for preload ad data and parses the reply as a PreloadBean to pick the first ad's
 * data for analytics. It then hands the raw text to PreloadManager for parsing and storage, and
 * reports the outcome to an optional StatusListener. Each parameter build gives the request a
 * fresh random join id, which is also attached to failure reports. Every path through the callback
 * ends with one reportPreload2 call carrying the start time and a result code.
 */
package com.renvozo.business.ads.core.data.net.task;

import com.renvozo.business.ads.core.data.PreloadManager;
import com.google.gson.Gson;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.R;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.PreloadBean;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.data.listener.StatusListener;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;
import com.renvozo.e.listener.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 广告预加载请求
 */
public class PreloadTask extends HttpClientTask<String> {
    private static final String TAG = "PreloadTask";
    StatusListener listener;
    String adJoinId;

    /**
     * Same as passing a null listener. Responses are then still parsed, stored by handleResponse
     * and reported to analytics.
     */
    public PreloadTask() {
        this(null);
    }

    public PreloadTask(final StatusListener l) {
        super("POST", "/lua/advertv3/getpreload.json");
        if (DEBUG) {
            LogUtils.d(TAG, "PreloadTask");
        }
        listener = l;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_key", AdsGlobalConfig.getAppKey());
        // A new join id is drawn on every build and kept in the field, so the response handlers
        // can attach it to failure reports.
        adJoinId = UUID.randomUUID().toString();
        params.put("ad_join_id", adJoinId);
        CommonParams.fillCommonParams(params);
        return params;
    }

    @Override
    protected HttpConfig createClient() {
        return null;
    }

    protected void handleResponse(final String doc) {
        // PreloadManager预下载广告逻辑
        PreloadManager.parseAndSavePreloadData(doc, true);
    }

    @Override
    protected void doRequestAsync(final String method, final String url, final Callback callback) {
        if (DEBUG) {
            LogUtils.d(TAG, "requestAsyncInternal url=" + url);
        }
        final long startTime = System.currentTimeMillis();
        super.doRequestAsync(method, url, new ResponseCallback() {

            @Override
            public void onResponse(int code, final Map<String, List<String>> headers, final String response) {
                if (DEBUG) {
                    LogUtils.d(TAG, "requestAsyncInternal [onResponse] \nresponse = " + response + "\ncode = " + code);
                }
                AdsInfoBean data;
                try {
                    PreloadBean bean = new Gson().fromJson(response, PreloadBean.class);
                    // With ad data present, the first entry's ad_data is reported. With none, code
                    // becomes the server's error_code, which is then what both the listener's
                    // onSuccess and the report receive.
                    if (bean.ad_data_infos != null && bean.ad_data_infos.size() > 0) {
                        data = bean.ad_data_infos.get(0).ad_data;
                    } else {
                        data = null;
                        code = bean.error_code;
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(code, response);
                    }
                    if (DEBUG) {
                        LogUtils.d(TAG, "requestAsyncInternal mResponseListener.onFailure exception" +
                                ".toString()" + e.toString() + " response:" + response);
                    }
                    AdsInfoBean adsInfoBean = new AdsInfoBean();
                    adsInfoBean.report_info = new ReportInfoBean();
                    adsInfoBean.report_info.ad_join_id = adJoinId;
                    AdAnalytics.reportPreload2(startTime, -200, adsInfoBean);
                    return;
                }

                // 解析素材逻辑
                PreloadTask.this.handleResponse(response);
                // handleResponse runs whether or not a listener is set; the extra asynchronous
                // save runs only when one is.
                if (listener != null) {
                    // 保存服务器返回的数据
                    PreloadManager.savePreloadAsync(response);
                    if (DEBUG) {
                        LogUtils.d(TAG, "requestAsyncInternal mResponseListener.onSuccess response:" + response);
                    }
                    listener.onSuccess(code, response);
                }
                AdAnalytics.reportPreload2(startTime, code, data);
            }

            @Override
            public void onException(final HttpRequest request, final Exception e) {
                if (DEBUG) {
                    LogUtils.d(TAG, "requestAsyncInternal [onException] e = " + e);
                }
                // Network failures map the exception to an error code for both the listener and
                // the report. The listener's message is read from a string resource through
                // getStringSafe.
                if (listener != null) {
                    listener.onFailure(MtbAnalyticConstants.ErrorCode.fromException(e),
                            ScreenUtils.getStringSafe(context, R.string.mtb_net_not_work));
                }
                AdsInfoBean adsInfoBean = new AdsInfoBean();
                adsInfoBean.report_info = new ReportInfoBean();
                adsInfoBean.report_info.ad_join_id = adJoinId;
                AdAnalytics.reportPreload2(startTime, MtbAnalyticConstants.ErrorCode.fromException(e), adsInfoBean);
            }
        });
    }
}
