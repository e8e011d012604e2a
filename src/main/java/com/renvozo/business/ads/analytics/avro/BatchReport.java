/*
 * Builds one request body that bundles event payloads stored earlier in a FileCache, so they can
 * be sent together. buildBytes reads the cache keys and loads each stored payload, dropping keys
 * whose data is gone. It packs up to 255 payloads as a count byte followed by length-prefixed
 * entries, then hands the result to encodeBody. The keys that went into the body are kept in
 * cacheKeys so removeCachedKeys deletes exactly those entries, which means buildBytes must run
 * before removeCachedKeys.
 */
package com.renvozo.business.ads.analytics.avro;

import android.support.annotation.NonNull;

import com.renvozo.business.ads.analytics.common.FileCache;
import com.renvozo.business.ads.analytics.common.RequestCallback;
import com.renvozo.business.ads.analytics.common.StatLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BatchReport extends BigDataRequest {
    /**
     * Keys included in the last built body; null until buildBytes runs.
     */
    private List<String> cacheKeys;

    public BatchReport(@NonNull RequestCallback requestCallback) {
        super(null, requestCallback);
        // Marks the request as a batch; no single entity is passed to the superclass.
        batch = true;
    }

    @Override
    public byte[] buildBytes() throws IOException {
        byte[] bodyBytes = null;
        // Only a FileCache can list its keys; any other callback leaves the body null.
        if (callback instanceof FileCache) {
            FileCache fileCache = (FileCache) callback;
            cacheKeys = fileCache.getKeys();
            if (cacheKeys == null || cacheKeys.size() == 0) {
                return null;
            }

            List<byte[]> keysBytes = new ArrayList<>();
            for (int i = 0; i < cacheKeys.size(); i++) {
                if (keysBytes.size() == 255) {
                    // The count is one unsigned byte, so later keys wait for the next batch.
                    cacheKeys = cacheKeys.subList(0, i);
                    break;
                }
                String key = cacheKeys.get(i);
                byte[] cache = callback.get(key);
                if (cache != null) {
                    keysBytes.add(cache);
                } else {
                    callback.remove(key);
                }
            }
            if (keysBytes.size() == 0) {
                return null;
            }
            // Example: two payloads of 3 and 5 bytes give 1 + 2*2 + 8 = 13 bytes.
            int capacity = keysBytes.size() + 1;
            for (byte[] keysByte : keysBytes) {
                capacity += 1;
                capacity += keysByte.length;
            }

            // One byte for the entry count, two length bytes per entry plus its data
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            byte arrayCount = (byte) keysBytes.size();
            buffer.put(arrayCount);

            // Each entry is prefixed with its length as two big-endian bytes
            for (byte[] keyBytes : keysBytes) {
                int bodyLength = keyBytes.length;
                int high = bodyLength >> 8;
                int low = bodyLength;
                high = high & 0xff;
                low = low & 0xff;
                buffer.put(new byte[]{(byte) high, (byte) low});

                buffer.put(keyBytes);
            }

            bodyBytes = buffer.array();
        }
        StatLogger.VERBOSE("AbsRequest", "BigDataBatch buildBytes() called bytes = ["
                + (bodyBytes == null ? "" : new String(bodyBytes)) + "]");
        return encodeBody(bodyBytes, 395520);
    }

    @Override
    public void saveToCache() {

    }

    @Override
    public void removeCachedKeys() {
        if (cacheKeys != null) {
            for (String key : cacheKeys) {
                callback.remove(key);
            }
        }
    }
}
