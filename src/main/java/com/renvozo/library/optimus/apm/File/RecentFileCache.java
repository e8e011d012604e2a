/*
 * Keeps the upload result bodies of recently uploaded files, keyed by local path, with every
 * access synchronized on the instance.
 */
package com.renvozo.library.optimus.apm.File;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存最近上传过的日志文件的上传结果，最多 20 条
 */
public class RecentFileCache {

    /**
     * With insertion order, putting a 21st distinct path evicts the earliest inserted one; get
     * does not refresh an entry's position.
     */
    private LinkedHashMap<String, String> cache = new LinkedHashMap<String, String>(20) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return (this.size() > 20);
        }
    };

    public String get(String localPath) {
        synchronized (this) {
            return cache.get(localPath);
        }
    }

    public void clear() {
        synchronized (this) {
            cache.clear();
        }
    }

    public void put(String localPath, String body) {
        synchronized (this) {
            cache.put(localPath, body);
        }
    }
}
