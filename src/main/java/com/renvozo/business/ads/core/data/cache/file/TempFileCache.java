/*
 * Gives each material url a temporary download path next to its cache file. A download writes to
 * getTmpPath, then calls markDownloaded on success or deleteTempFile on failure. This way the
 * cache file name only ever holds a finished download.
 */
package com.renvozo.business.ads.core.data.cache.file;

import com.renvozo.business.ads.core.data.ImageLoader;

import java.io.File;

/**
 * 素材下载先写入临时文件，下载完成后改名为缓存文件。
 */
public final class TempFileCache {

    private static final String TMP_SUFFIX = ".tmp";

    private TempFileCache() {
    }

    /**
     * url 的临时下载路径，缓存目录不可用时为 null。
     */
    public static String getTmpPath(String url) {
        File cacheFile = ImageLoader.getCacheFile(url);
        // Creates the parent directory first so the downloader can open the temp file directly;
        // null means there is nowhere to write.
        if (cacheFile == null || !FileCacheUtils.prepareDirectory(cacheFile.getParentFile())) {
            return null;
        }
        // The temp path is the cache path plus .tmp, for example /cache/abc becomes
        // /cache/abc.tmp, which is the suffix FileCacheUtils.upgradeCache sweeps.
        return cacheFile.getAbsolutePath() + TMP_SUFFIX;
    }

    public static void markDownloaded(String url) {
        File cacheFile = ImageLoader.getCacheFile(url);
        if (cacheFile != null) {
            // Moves the finished file onto the cache name, so readers only see it once the
            // download has completed.
            new File(cacheFile.getAbsolutePath() + TMP_SUFFIX).renameTo(cacheFile);
        }
    }

    public static void deleteTempFile(String url) {
        File cacheFile = ImageLoader.getCacheFile(url);
        if (cacheFile != null) {
            new File(cacheFile.getAbsolutePath() + TMP_SUFFIX).delete();
        }
    }
}
