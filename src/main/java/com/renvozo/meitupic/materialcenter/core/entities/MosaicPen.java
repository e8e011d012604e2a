/*
 * Builds file paths inside a mosaic pen's content directory by appending file names directly, and
 * reads its mosaic type from config.plist through a lazily created PenConfig.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.io.File;

/**
 * 马赛克笔素材。素材目录中有笔刷图 source.png、可选的底纹 diwen.png、小缩略图,类型写在 config.plist 中。
 */
public class MosaicPen extends MaterialEntity {
    private PenConfig config;

    public int getMosaicType() {
        if (config == null) {
            config = new PenConfig(getContentDir() == null ? null : getContentDir() + "config.plist");
        }
        // Returns 0 when the plist or the key is missing.
        return config.number("MosaicType");
    }

    public String getSourcePath() {
        return getContentDir() + "source.png";
    }

    /**
     * 在线素材没有底纹文件时为 null。
     */
    public String getSourceDiwenPath() {
        String path = getContentDir() + "diwen.png";
        // Offline materials get the path without a file-system check.
        return !isOnline() || new File(path).exists() ? path : null;
    }

    public String getSmallThumbnailPath() {
        return getContentDir() + "thumbnail_small.png";
    }
}
