/*
 * Sends a POST request for a native page ad, parses the reply into a LoadBean, caches the material
 * of its first ad data info, and reports the outcome to a ResponseListener. The constructor puts
 * the ad type into params as "position", and buildParams adds the common parameters to that same
 * map. doRequestAsync wraps the network result so that each outcome is handled through
 * ScreenUtils.postAtFrontOfQueue. listener.onSuccess is called only after caching succeeds; every
 * other outcome goes to onResult.
 */
package com.renvozo.business.ads.meitu.nativepage;

import android.support.annotation.NonNull;

import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.listener.ResponseListener;
import com.renvozo.business.ads.core.data.net.task.AdsLoadHelper;
import com.renvozo.business.ads.core.data.net.task.CommonParams;
import com.renvozo.business.ads.core.data.net.task.HttpClientTask;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;
import com.renvozo.e.listener.Callback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步处理发送请求任务
 * <p>
 * 请求结果在主线程中回调至接口{@link ResponseListener}。
 */
public class NativePageTask extends HttpClientTask<LoadBean> {
    private static final String TAG = "AdsNativePageTask";

    @NonNull
    private ResponseListener<LoadBean> listener;

    /**
     * A ConcurrentHashMap rejects null keys and values, so each value put here must be non-null.
     */
    private Map<String, String> params;

    public NativePageTask(KitRequest request, String adNetworkId, @NonNull ResponseListener<LoadBean> listener) {
        super("POST", adNetworkId);
        this.listener = listener;
        params = new ConcurrentHashMap<>();
        // A null request is reported as a failure from inside the constructor, with code 0, an
        // empty response and no bean. The task is still built, just without a "position"
        // parameter.
        if (request == null) {
            this.listener.onResult(0, "", null);
        } else {
            params.put("position", String.valueOf(request.getAdType()));
            if (DEBUG) {
                LogUtils.i(TAG, "renderNativePage " + TAG + " start.");
            }
        }
    }

    @Override
    protected HttpConfig createClient() {
        return null;
    }

    @Override
    protected Map<String, String> buildParams() {
        // fillCommonParams writes into the same map that the constructor filled, so both sets of
        // parameters are sent together.
        CommonParams.fillCommonParams(params); // 添加上公共参数
        if (DEBUG) {
            LogUtils.d(TAG, params.toString());
        }
        return params;
    }

    @Override
    protected void doRequestAsync(String url, String postBody, Callback callback) {
        if (DEBUG) {
            LogUtils.i(TAG, "renderNativePage " + TAG + " requestAsyncInternal.");
        }
        // A new ResponseCallback is passed on instead of the callback argument, so results reach
        // listener rather than callback.
        super.doRequestAsync(url, postBody, new ResponseCallback() {
            @Override
            public void onResponse(final int code, final Map<String, List<String>> headers, final String response) {
                if (DEBUG) {
                    LogUtils.i(TAG, "[requestAsyncInternal] onResponse.");
                }
                // Posting at the front of the queue runs the parsing ahead of other pending
                // messages.
                ScreenUtils.postAtFrontOfQueue(new Runnable() {

                    @Override
                    public void run() {
                        if (DEBUG) {
                            LogUtils.i(TAG, "[requestAsyncInternal] runOnMainUIAtFront, doResponse.");
                        }

                        doResponse(code, response);
                    }
                });
            }

            @Override
            public void onException(HttpRequest request, Exception e) {
                if (DEBUG) {
                    LogUtils.w(TAG, "[requestAsyncInternal] onException.");
                }
                //在主线程调用异常回调
                ScreenUtils.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        // A network exception always reports code 0 with this fixed user-facing
                        // message and no bean.
                        listener.onResult(0,
                                "网络不给力，歇会儿再试试吧", null);
                    }
                });
            }
        });
    }

    /**
     * 处理请求返回结果
     */
    private void doResponse(final int code, final String response) {
        if (DEBUG) {
            LogUtils.i(TAG, "renderNativePage " + TAG + " response : " + response);
        }
        // The parse result may be null, and the check below handles that case.
        final LoadBean loadBean = JsonResolver.fromJson2(response, LoadBean.class);

        // Only the first element of ad_data_infos is used. A null bean, an empty list or a null
        // ad_data in that first element all report the raw code and response with a null bean.
        if (loadBean == null || CollectionUtils.isEmptyList(loadBean.ad_data_infos) || loadBean.ad_data_infos.get(0).ad_data == null) {
            if (DEBUG) {
                LogUtils.w(TAG, "[doResponse] loadBean is null! return.");
            }
            listener.onResult(code, response, null);
        } else {
            // The index passed here is -1, and the idx handed back to the callbacks is not used
            // here.
            AdsLoadHelper.cacheMaterial(-1, loadBean.ad_data_infos.get(0), new AdsLoadHelper.DownloadCallback() {
                @Override
                public void onSuccess(int idx, AdDataInfosBean adDataInfosBean, boolean isCacheHit) {
                    if (DEBUG) {
                        LogUtils.i(TAG, "[doResponse] downloadNativePage loadBean cacheSuccess.");
                    }
                    ScreenUtils.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            if (DEBUG) {
                                LogUtils.i(TAG, "[doResponse] downloadNativePage loadBean cacheSuccess runOnMainUIAtFront.");
                            }
                            // Success is delivered only after the material has been cached.
                            listener.onSuccess(loadBean);
                        }
                    });
                }

                @Override
                public void onFailed(int idx, AdDataInfosBean adDataInfosBean, int error) {
                    if (DEBUG) {
                        LogUtils.w(TAG, "[doResponse] downloadNativePage loadBean cacheFail.");
                    }

                    ScreenUtils.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            if (DEBUG) {
                                LogUtils.w(TAG, "[doResponse] downloadNativePage loadBean cacheFail runOnMainUIAtFront.");
                            }

                            // On a cache failure the parsed bean is still passed, so a listener
                            // can tell this case from a parse failure by the non-null third
                            // argument.
                            listener.onResult(code, response, loadBean);
                        }
                    });
                }
            });
        }
    }
}
