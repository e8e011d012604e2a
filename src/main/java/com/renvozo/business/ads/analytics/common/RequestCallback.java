/*
 * Abstracts the key-value store that a report request caches its data in. FileCache is the
 * file-backed store used for server logs.
 */
package com.renvozo.business.ads.analytics.common;

/**
 * 上报请求的数据缓存：发送失败的上报按 key 保存，批量上报时取出。
 */
public interface RequestCallback {

    void put(String key, byte[] data);

    byte[] get(String key);

    void remove(String key);
}
