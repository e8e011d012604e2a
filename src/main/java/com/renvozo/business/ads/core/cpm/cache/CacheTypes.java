/*
 * Defines the key and value stored by the in-memory ad cache. The key is built from a tag, an
 * integer position and a preload string. The value records when it was created, how many seconds
 * it stays valid and the cached object. Both are plain holders: expiry is not checked here but by
 * whoever reads the value's creation time and lifetime.
 */
package com.renvozo.business.ads.core.cpm.cache;

import android.text.TextUtils;

/**
 * Types used by the memory cache.
 */
public class CacheTypes {

    /**
     * The key to identify this cache
     */
    public static class CacheKey {
        /**
         * dspName
         */
        private final String tag;
        /**
         * 广告位ID
         */
        private final int position;
        /**
         * preload
         */
        private final String preload;

        /**
         * All three fields are final, so a key's hash stays fixed while it sits in a hash map, and
         * two keys built from the same three values find the same entry.
         */
        public CacheKey(String tag, int position, String preload) {
            this.tag = tag;
            this.position = position;
            this.preload = preload;
        }

        public String getTag() {
            return tag;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Exact class comparison means an instance of a subclass never equals a plain
            // CacheKey, even when all fields match.
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            final CacheKey other = (CacheKey) obj;
            // TextUtils.equals treats two null strings as equal, so null tags or preload values
            // compare here without throwing.
            if (TextUtils.equals(this.tag, other.tag) && this.position == other.position &&
                    TextUtils.equals(this.preload, other.preload)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return tag.hashCode() + position + preload.hashCode();
        }

        @Override
        public String toString() {
            return "CacheKey{" +
                    "tag='" + tag + '\'' +
                    ", position=" + position +
                    ", preload='" + preload + '\'' +
                    '}';
        }
    }

    /**
     * Cache value which containing data, create and expire time.
     */
    public static class CacheValue {
        /**
         * 数据被缓存的时间
         */
        private long lastModify;
        /**
         * 缓存时间，单位是秒
         */
        private int expiredTime;
        private Object data;

        public CacheValue(Object obj, int expiredTime) {
            // Creation time is stamped at construction in milliseconds, so putting a freshly built
            // value restarts its lifetime; expiredTime is a count of seconds and is compared
            // against this stamp only after conversion.
            lastModify = System.currentTimeMillis();
            this.expiredTime = expiredTime;
            this.data = obj;
        }

        public long getLastModify() {
            return lastModify;
        }

        public Object getData() {
            return data;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        @Override
        public String toString() {
            return "CacheValue{" +
                    "lastModify=" + lastModify +
                    ", expiredTime=" + expiredTime +
                    ", data=" + data +
                    '}';
        }
    }
}
