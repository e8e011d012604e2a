/*
 * Describes one report upload, which runs on the report thread through StatHttpClient. A subclass
 * supplies the body, the content type, the success check and the cache actions. The ReportRequest
 * callbacks are mapped onto these hooks: onSuccess removes the cached data and onFailure saves it.
 * Because the class is a Runnable, handing it to an executor triggers the send.
 */
package com.renvozo.business.ads.analytics.common;

import android.support.annotation.NonNull;

import com.renvozo.business.ads.analytics.common.entities.BaseEntity;

import java.io.IOException;

/**
 * 一次上报请求。由 {@link StatHttpClient} 放入上报线程执行；成功后删除已发送的缓存，
 * 失败后把数据留在缓存中，等待下一次批量上报。
 */
public abstract class BaseRequest implements ReportRequest, Runnable {

    /** 上报地址 */
    private final String requestUrl;
    /** 数据缓存 */
    protected final RequestCallback callback;
    /** 是否为批量上报 */
    protected boolean batch;
    /** 延迟发送的毫秒数 */
    private long delay;

    /**
     * The callback is the cache that the subclass's saveToCache and removeCachedKeys work on.
     */
    public BaseRequest(String requestUrl, RequestCallback callback) {
        this.requestUrl = requestUrl;
        this.callback = callback;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public boolean isBatch() {
        return batch;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Delay in milliseconds before sending. It stays 0 unless it is set.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * 请求体的内容类型
     */
    public abstract String getContentType();

    @Override
    public String getUrl() {
        return getContentType();
    }

    /**
     * 构建请求体
     */
    public abstract byte[] buildBytes() throws IOException;

    /**
     * Builds the body again on every call. A subclass such as ServerReport also records which keys
     * went into it.
     */
    @Override
    public byte[] getBody() throws IOException {
        return buildBytes();
    }

    /**
     * 单次上报所带的实体，批量上报为 null
     */
    public abstract BaseEntity getEntity();

    /**
     * 服务端回应是否表示成功
     */
    public abstract boolean isSuccess(String response);

    /**
     * Passes the raw response text to the subclass's isSuccess.
     */
    @Override
    public boolean checkResponse(@NonNull String data) {
        return isSuccess(data);
    }

    /**
     * 发送失败时保存到缓存
     */
    public abstract void saveToCache();

    /**
     * 发送成功后删除已发送的缓存
     */
    public abstract void removeCachedKeys();

    @Override
    public void onSuccess() {
        removeCachedKeys();
    }

    @Override
    public void onFailure() {
        saveToCache();
    }

    /**
     * Sends synchronously on the thread that runs it, through the shared client.
     */
    @Override
    public void run() {
        StatHttpClient.getInstance().sendRequest(this);
    }
}
