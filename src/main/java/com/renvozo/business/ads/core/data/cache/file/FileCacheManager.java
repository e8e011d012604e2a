/*
 * Wraps the material cache path from CacheFileUtils in a new DiskCache on each call.
 */
package com.renvozo.business.ads.core.data.cache.file;

import com.renvozo.business.ads.core.data.cache.disk.DiskCache;

import java.io.File;

/**
 * 素材磁盘缓存。
 */
public final class FileCacheManager {

    private FileCacheManager() {
    }

    /**
     * 素材缓存目录，SDK 未初始化时为 null。
     */
    public static DiskCache getDiskCache() {
        String cacheDir = CacheFileUtils.getCacheDir();
        // Null while the SDK context is missing; the directory may not exist yet.
        return cacheDir == null ? null : new DiskCache(new File(cacheDir));
    }
}
