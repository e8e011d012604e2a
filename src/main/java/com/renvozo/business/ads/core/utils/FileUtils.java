/*
 * Updates a cached material file's modification time when the material is used.
 */
package com.renvozo.business.ads.core.utils;

import com.renvozo.business.ads.core.data.ImageLoader;

import java.io.File;

/**
 * 素材文件操作。
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 更新已缓存素材的修改时间，表示它刚被用到。
     */
    public static void refreshFile(String url) {
        File file = ImageLoader.getCacheFile(url);
        if (file != null && file.isFile()) {
            // Only an existing regular file is touched; a missing cache entry is ignored.
            file.setLastModified(System.currentTimeMillis());
        }
    }
}
