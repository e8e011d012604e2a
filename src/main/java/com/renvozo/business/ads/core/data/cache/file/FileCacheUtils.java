/*
 * Keeps the material cache directory usable: it creates the directory on demand and, through
 * upgradeCache, removes leftover partial downloads.
 */
package com.renvozo.business.ads.core.data.cache.file;

import java.io.File;

/**
 * 素材缓存目录的维护。
 */
public final class FileCacheUtils {

    private FileCacheUtils() {
    }

    public static boolean prepareDirectory(File dir) {
        // True when the directory already exists or mkdirs creates it. If the path is an existing
        // plain file, both checks fail and it returns false.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /**
     * 升级到当前的缓存目录：建立目录，并清除上次未下载完的临时文件。
     */
    public static void upgradeCache() {
        String cacheDir = CacheFileUtils.getCacheDir();
        if (cacheDir == null) {
            return;
        }
        File dir = new File(cacheDir);
        if (!prepareDirectory(dir)) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The .tmp suffix matches TempFileCache, so only unfinished downloads are removed
                // and finished cache files stay.
                if (file.getName().endsWith(".tmp")) {
                    file.delete();
                }
            }
        }
    }
}
