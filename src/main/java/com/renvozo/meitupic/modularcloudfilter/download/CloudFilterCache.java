/*
 * Lazily created singleton that judges whether a filter's material is present by inspecting its
 * material directory on disk.
 */
package com.renvozo.meitupic.modularcloudfilter.download;

import com.renvozo.meitupic.modularcloudfilter.model.CFModel;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils;

import java.io.File;

/**
 * 处理云滤镜的缓存
 */

public class CloudFilterCache {
    private static CloudFilterCache sInstance;

    public static CloudFilterCache getInstance() {
        synchronized (CloudFilterCache.class) {
            if (sInstance == null) {
                sInstance = new CloudFilterCache();
            }
            return sInstance;
        }
    }

    /**
     * 检查一个云滤镜的素材是否已下载
     */
    public boolean hasDownloadedFiles(CFModel model) {
        if (model == null) {
            return false;
        }
        File file = new File(CloudFilterUtils.getMaterialFilePath(model));
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        // Only regular files count and at least two are needed: a directory holding one file and
        // any number of subdirectories yields false, while two files return true as soon as the
        // second is seen; an unreadable directory (null listing) yields false.
        int cnt = 0;
        File[] files = file.listFiles();
        if (files != null) {//判断是否有文件
            for (File temp : files) {
                if (!temp.isDirectory()) {
                    cnt++;
                    if (cnt > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
