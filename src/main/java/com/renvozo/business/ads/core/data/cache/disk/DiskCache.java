/*
 * Holds the directory of one disk cache, read through getDir, so the cache location can be passed
 * around.
 */
package com.renvozo.business.ads.core.data.cache.disk;

import java.io.File;

/**
 * 一个磁盘缓存目录。
 */
public final class DiskCache {

    private final File dir;

    public DiskCache(File dir) {
        this.dir = dir;
    }

    public File getDir() {
        return dir;
    }
}
