/*
 * Sends all cached server logs as one JSON array request and removes the sent entries afterwards.
 * buildBytes records the keys it read, and removeCachedKeys deletes exactly those keys. For this
 * reason the body must be built before success is reported. Entries added to the cache after the
 * body was built are left for the next batch.
 */
package com.renvozo.business.ads.analytics.server;

import com.renvozo.business.ads.analytics.common.BaseRequest;
import com.renvozo.business.ads.analytics.common.FileCache;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.analytics.common.entities.BaseEntity;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量发送缓存中的服务端日志，请求体为 JSON 数组，每个元素是一条日志。
 */
public class ServerReport extends BaseRequest {

    private final FileCache cache;
    /**
     * Set by buildBytes and read by removeCachedKeys. Null until the body is first built.
     */
    private List<String> sentKeys;

    public ServerReport(FileCache cache) {
        super(MtbAnalyticConstants.getUrl(), cache);
        this.cache = cache;
        batch = true;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] buildBytes() throws IOException {
        List<String> keys = cache.getKeys();
        StringBuilder body = new StringBuilder("[");
        sentKeys = new ArrayList<>();
        for (String key : keys) {
            byte[] data = cache.get(key);
            if (data == null) {
                continue;
            }
            if (!sentKeys.isEmpty()) {
                body.append(',');
            }
            body.append(new String(data, Charset.forName("UTF-8")));
            sentKeys.add(key);
        }
        if (sentKeys.isEmpty()) {
            return null;
        }
        return body.append(']').toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public BaseEntity getEntity() {
        return null;
    }

    /**
     * Every response string is accepted.
     */
    @Override
    public boolean isSuccess(String response) {
        return true;
    }

    @Override
    public void saveToCache() {
        // 日志发送前已在缓存中
    }

    /**
     * Deletes only the keys placed into the last body built.
     */
    @Override
    public void removeCachedKeys() {
        if (sentKeys != null) {
            for (String key : sentKeys) {
                cache.remove(key);
            }
        }
    }
}
