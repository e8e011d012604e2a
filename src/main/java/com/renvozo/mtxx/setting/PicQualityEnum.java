/*
 * Ordinals 0 to 3 index ImageResampler's size table, from 1280 for Small to 3265 for Max.
 */
package com.renvozo.mtxx.setting;

/**
 * 保存图片的质量档位，序号即设置里保存的数字。
 */
public enum PicQualityEnum {
    Small, Normal, High, Max;

    public int getInt() {
        return ordinal();
    }
}
