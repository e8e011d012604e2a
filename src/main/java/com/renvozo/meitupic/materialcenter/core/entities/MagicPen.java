/*
 * Reads the pen's capability flags and filter index from config.plist in its content directory,
 * parsing once through PenConfig and reusing the result.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 魔幻笔素材。画笔的能力写在素材目录的 config.plist 中。
 */
public class MagicPen extends MaterialEntity {
    private PenConfig config;

    private PenConfig config() {
        if (config == null) {
            // The file name is appended with no separator added. The first result is cached, so if
            // the directory is null at that time, all flags stay false and the index stays 0 from
            // then on.
            config = new PenConfig(getContentDir() == null ? null : getContentDir() + "config.plist");
        }
        return config;
    }

    public boolean isColorAdjustable() {
        return config().flag("ColorAdjustable");
    }

    public boolean isBrushSizeAdjustable() {
        return config().flag("BrushSizeAdjustable");
    }

    public int getFilterIndex() {
        return config().number("FilterIndex");
    }

    public boolean hasDoubleConfig() {
        return config().flag("DoubleConfig");
    }

    public boolean isNeedGLMaxExt() {
        return config().flag("NeedGLMaxExt");
    }
}
