/*
 * Keeps one HttpRequest per material id in a static sparse array, all access serialized by
 * synchronizing on that array. createRequest builds a request for a URL and stores it through
 * putRequest, which replaces any earlier entry for the id without cancelling it. cancelRequests
 * cancels and deletes each stored request, while removeRequest deletes an entry without cancelling
 * it, and ids with no entry are only logged.
 */
package com.renvozo.meitupic.materialcenter.core.download;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.renvozo.http.HttpRequest;
import com.renvozo.library.util.Debug.Debug;

/**
 * 记录所有下载素材的请求
 */
public class RequestRegistry {
    private static final LongSparseArray<HttpRequest> requests = new LongSparseArray<>();

    /**
     * 根据素材id获取下载素材请求<br>
     * 中途取消会删除下载请求
     *
     * @param id 素材id
     * @return 下载素材请求
     */
    public static HttpRequest getRequest(long id) {
        synchronized (requests) {
            // Returns null when the id was never registered or has already been cancelled or
            // removed.
            HttpRequest blockRequest = requests.get(id);
            if (blockRequest == null) {
                Debug.debug("MaterialCenter", "[" + id + "]请求不存在");
            }
            return blockRequest;
        }
    }

    /**
     * 提交下载素材任务会添加下载请求
     *
     * @param id      素材id
     * @param request 下载素材请求
     */
    public static HttpRequest putRequest(long id, @NonNull HttpRequest request) {
        synchronized (requests) {
            requests.put(id, request);
        }
        return request;
    }

    /**
     * 创建素材下载请求
     *
     * @param id  素材id
     * @param url 下载链接
     */
    public static HttpRequest createRequest(long id, String url) {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        return putRequest(id, request);
    }

    /**
     * 根据素材id取消下载
     */
    public static void cancelRequests(long... ids) {
        synchronized (requests) {
            for (long id : ids) {
                HttpRequest request = requests.get(id);
                // Ids without a stored request are skipped, so repeated or unknown ids are
                // harmless.
                if (request != null) {
                    Debug.debug("MaterialCenter", "[" + id + "]网络请求存在,取消");
                    request.cancel();
                    requests.delete(id);
                }
            }
        }
    }

    /**
     * 移除请求
     *
     * @see HttpRequest#cancel()
     */
    public static void removeRequest(long id) {
        synchronized (requests) {
            // indexOfKey returns a negative value for an absent key, which is only logged.
            int idx = requests.indexOfKey(id);
            if (idx >= 0) {
                Debug.debug("MaterialCenter", "[" + id + "]请求存在,删除");
                requests.delete(id);
            } else {
                Debug.debug("MaterialCenter", "[" + id + "]请求已取消");
            }
        }
    }

}
