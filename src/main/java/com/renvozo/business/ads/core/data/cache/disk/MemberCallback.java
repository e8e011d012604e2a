/*
 * Maps a material url to its file inside a DiskCache. The file is named after the url's MD5, so
 * the same url always resolves to the same file.
 */
package com.renvozo.business.ads.core.data.cache.disk;

import com.renvozo.business.ads.core.utils.Md5Utils;

import java.io.File;

/**
 * 素材在磁盘缓存中的文件：以 url 的 MD5 命名，GIF 与其他素材同名存放。
 */
public final class MemberCallback {

    private MemberCallback() {
    }

    public static File getCacheFile(String url, DiskCache cache) {
        // Without a cache or a url there is no path, so callers must handle null.
        if (cache == null || url == null) {
            return null;
        }
        return new File(cache.getDir(), Md5Utils.md5(url));
    }

    /**
     * GIFs use the same naming, so this returns exactly the path that getCacheFile gives.
     */
    public static File getGifCacheFile(String url, DiskCache cache) {
        return getCacheFile(url, cache);
    }
}
