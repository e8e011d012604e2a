/*
 * Request that carries a single analytics entity, Avro-encoded through AvroEncoder. buildBytes
 * keeps the encoded bytes in payload so that saveToCache can store them in the callback under a
 * System.nanoTime key, where BatchReport can later pick them up. saveToCache therefore stores null
 * if it is called before a successful buildBytes.
 */
package com.renvozo.business.ads.analytics.avro;

import com.renvozo.business.ads.analytics.common.RequestCallback;
import com.renvozo.business.ads.analytics.common.StatLogger;
import com.renvozo.business.ads.analytics.common.entities.bigdata.BigDataEntity;

import java.io.IOException;

public class ImpressionReport extends BigDataRequest {
    private byte[] payload;

    public ImpressionReport(BigDataEntity entity, RequestCallback callback) {
        super(entity, callback);
    }

    public byte[] encodeEntity(BigDataEntity bigDataEntity) throws IOException {
        return AvroEncoder.getInstance().encode(bigDataEntity);
    }

    @Override
    public byte[] buildBytes() throws IOException {
        byte[] bytes = encodeEntity(entity);
        if (bytes == null) {
            return null;
        }
        StatLogger.VERBOSE("AbsRequest", "buildBytes: " + entity.string() + " " + toString());
        payload = bytes;
        return encodeBody(payload, 393472);
    }

    @Override
    public void saveToCache() {
        if (callback != null) {
            callback.put(String.valueOf(System.nanoTime()), payload);
        }
    }

    /**
     * Nothing to remove: this request never reads from the cache.
     */
    @Override
    public void removeCachedKeys() {
    }
}
