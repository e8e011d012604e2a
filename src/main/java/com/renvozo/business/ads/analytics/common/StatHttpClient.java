/*
 * Sends analytics requests through one shared OkHttpClient. send() first calls canSend, which may
 * drop a batch request when neither Wi-Fi nor 4G is available, fail the request when INTERNET is
 * missing, or give it a one-minute delay. It then posts the request as a task to StatThreadPool
 * with that delay. On the worker thread, sendRequest runs requestWithRetry, which POSTs the body
 * up to three times and ends with onSuccess or onFailure. firstSendFlags is per-singleton state
 * recording whether each batch class has had its first delayed send.
 */
package com.renvozo.business.ads.analytics.common;

import android.Manifest;
import android.content.Context;
import android.support.annotation.WorkerThread;

import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.avro.BatchReport;
import com.renvozo.business.ads.analytics.avro.CloudConfigReader;
import com.renvozo.business.ads.analytics.avro.ImpressionReport;
import com.renvozo.business.ads.analytics.server.ServerReport;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 统计的HTTP网络请求<br/>
 * 兼容批量与单次的网络请求发送功能<br/>
 * <br/>
 * 集成了批量上传的延时处理功能<br/>
 * 集成了对Wi-Fi环境的判断<br/>
 * 集成了网络请求的失败重试<br/>
 */
public class StatHttpClient {

    // 延时策略
    private static final long batchDelay = TimeUnit.MINUTES.toMillis(1); // 批量上传的延迟时间：1分钟

    /**
     * Eager singleton; firstSendFlags lives on this one instance.
     */
    private static final StatHttpClient instance = new StatHttpClient();

    /**
     * Shared by every request, built with OkHttp's default builder settings.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder().build();

    /**
     * 每个批量请求类型是否为首次发送
     */
    private HashMap<Class<?>, Boolean> firstSendFlags = new HashMap<Class<?>, Boolean>();

    public static StatHttpClient getInstance() {
        return instance;
    }

    /**
     * Only these two classes start as true. Other batch classes get null from the map, so they
     * never get the first-send delay, only the pending-window delay.
     */
    private StatHttpClient() {
        firstSendFlags.put(ServerReport.class, true);
        firstSendFlags.put(BatchReport.class, true);
    }

    /**
     * For non-batch requests this dereferences getEntity().ad_action, so it needs an entity.
     */
    private void logRequest(BaseRequest request, String tag) {
        if (request.isBatch()) {
            StatLogger.DEBUG("AnalyticsHttpClient", tag + " : batch : " + request);
        } else {
            StatLogger.DEBUG("AnalyticsHttpClient", tag + " : " + request.getEntity().ad_action + " " + request);
        }
    }

    /**
     * The result depends only on retryCount. Only three completed attempts call onFailure; any
     * break, whether on success, a null body, an IllegalStateException, an Error or a
     * SecurityException, ends below three and calls onSuccess. IOException, StatException and
     * NullPointerException move on to the next attempt.
     */
    @WorkerThread
    private void requestWithRetry(BaseRequest request) {
        String url = request.getRequestUrl();
        // Per ReportRequest, getUrl() supplies the content-type string; the target address comes
        // from getRequestUrl().
        MediaType mediaType = MediaType.parse(request.getUrl());
        int retryCount;
        // 最多尝试3次
        for (retryCount = 0; retryCount < 3; retryCount++) {
            try {
                // The body is rebuilt for each attempt. A null body stops the loop before any
                // network call.
                byte[] stream = request.getBody();
                if (stream == null) {
                    break;
                }
                RequestBody requestBody = RequestBody.create(mediaType, stream);

                Request okRequest = new Request.Builder().url(url).post(requestBody).build();

                Call call = httpClient.newCall(okRequest);
                Response response = null;
                if (call != null) {
                    response = call.execute();
                }

                if (response != null && response.code() == 200) {
                    // 对网络请求获取结果的处理
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        throw new StatException("responseBody is null");
                    } else {
                        // string() reads the whole body and closes it; checkResponse then decides
                        // whether the answer counts as success.
                        String stringBody = responseBody.string();

                        if (!request.checkResponse(stringBody)) {
                            throw new StatException(stringBody);
                        }
                        break;
                    }
                } else {
                    throw new StatException("response is null or non-200");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                break; // 如果是因为状态不对，就直接中断循环
            } catch (StatException e) {
                e.printStackTrace();
            } catch (Error e) {
                StatLogger.DEBUG("AnalyticsHttpClient", "requestInternel Error " + e.toString());
                e.printStackTrace();
                break;
            } catch (SecurityException e) {
                StatLogger.DEBUG("AnalyticsHttpClient", "requestInternel SecurityException " + e.toString());
                break;
            } catch (NullPointerException e) {
                StatLogger.DEBUG("AnalyticsHttpClient", "requestInternel NullPointerException " + e.toString());
            }
        }
        logRequest(request, "request retry = " + retryCount);
        // Example: three failed responses leave retryCount at 3 and call onFailure; a good
        // response on the second try breaks at 1 and calls onSuccess.
        if (retryCount >= 3) {
            request.onFailure();
        } else {
            request.onSuccess();
        }
    }

    /**
     * 是否可以发送
     */
    private boolean canSend(BaseRequest request) {
        // The checks run in order: the batch network rule, then the INTERNET permission, then the
        // delay assignment.
        logRequest(request, "before");

        Context context = AnalyticsDispatcher.getAppContext();
        //
        // 批量请求仅在Wi-Fi或4G网络下发送
        // F(x) = isBatch && !WIFI && !NETWORK_4G ↔ false
        //
        if (request.isBatch() && !DeviceUtils.isWifiConnected(context)
                && !"4G".equals(DeviceUtils.getNetworkType(context, "UNKNOWN"))) {
            // Dropped without calling either callback, unlike the permission case below.
            return false;
        }
        //
        // 如果没有权限，直接抛弃这个请求
        //
        if (!DeviceUtils.hasPermission(context, Manifest.permission.INTERNET)) {
            // A missing permission reports failure at once, so the request never reaches the
            // thread pool.
            request.onFailure();
            return false;
        }
        //
        // 延时处理
        //
        StatLogger.DEBUG("AnalyticsHttpClient", "before called " +
                "isBatch = [" + request.isBatch() + "], " +
                "isFirst = [" + firstSendFlags.get(request.getClass()) + "], " +
                "hasDelayMessage = [" + StatThreadPool.getInstance().isDelayPending() + "]");

        // A batch request of a class whose flag is still true waits batchDelay (60,000 ms), and
        // the flag is cleared. A later batch waits only if a delay window is still open. Example:
        // a batch sent 30 s after the first is still inside the first 60 s window, so it also gets
        // 60 s. Its post then restarts the window.
        if (request.isBatch()) {
            if (Boolean.TRUE.equals(firstSendFlags.get(request.getClass()))) {
                request.setDelay(batchDelay);
                firstSendFlags.put(request.getClass(), false);
            } else if (StatThreadPool.getInstance().isDelayPending()) {
                request.setDelay(batchDelay);
            }
        } else {
            // Each single impression report also triggers a cloud config request, using the app
            // context.
            if (request instanceof ImpressionReport) {
                CloudConfigReader.requestCloudInfo(context);
            }
        }
        return true;
    }

    /**
     * 发送请求
     */
    @WorkerThread
    protected void sendRequest(BaseRequest request) {
        // Blocks for the network calls, so it must run on the worker thread, never the main
        // thread.
        requestWithRetry(request);
    }

    /**
     * 发送请求
     */
    public void send(BaseRequest request) {
        // Runs on the caller's thread. If postTask returns false because the handler is not yet
        // prepared, the request is dropped and no callback runs.
        if (canSend(request)) {
            StatThreadPool.getInstance().postTask(request, request.getDelay());
        }
    }

}
