/*
 * Locates the material cache directory under the app's cache directory and offers checks and
 * deletes that accept empty paths. The path is rebuilt from the SDK context on every call, so it
 * follows whatever context AdsGlobalConfig holds at that moment.
 */
package com.renvozo.business.ads.core.data.cache.file;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;

import java.io.File;

/**
 * 广告素材缓存目录与文件操作。
 */
public final class CacheFileUtils {

    private static final String CACHE_DIR_NAME = "mtb_material";

    private CacheFileUtils() {
    }

    /**
     * 素材缓存主目录，SDK 未初始化时为 null。
     */
    public static String getCacheDir() {
        Context context = AdsGlobalConfig.getContext();
        if (context == null) {
            return null;
        }
        // Only builds the path; the directory itself is created by
        // FileCacheUtils.prepareDirectory.
        return new File(context.getCacheDir(), CACHE_DIR_NAME).getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        // Null or empty paths give false instead of an exception.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // False for an empty path and whenever File.delete fails, including when the file is
        // absent.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
