/*
 * Horizontal alignment modes with integer codes 0 to 2; enumOf searches the values in order and
 * returns LEFT when no code matches, so enumOf(3) gives LEFT.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

/**
 * 横向对齐方式
 */
public enum HorizontalAlign {
    LEFT(0),
    CENTER(1),
    RIGHT(2);

    final int alignInt;

    HorizontalAlign(int alignInt) {
        this.alignInt = alignInt;
    }

    public static HorizontalAlign enumOf(int alignInt) {
        for (HorizontalAlign hAlign : HorizontalAlign.values()) {
            if (hAlign.alignInt == alignInt) {
                return hAlign;
            }
        }
        return HorizontalAlign.LEFT;
    }
}
