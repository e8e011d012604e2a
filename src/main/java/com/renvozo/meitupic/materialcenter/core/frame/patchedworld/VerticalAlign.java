/*
 * Vertical alignment modes with codes 0 to 2; enumOf maps any unmatched code to TOP, e.g.
 * enumOf(-1) returns TOP.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

/**
 * 纵向对齐方式
 */
public enum VerticalAlign {
    TOP(0),
    CENTER(1),
    BOTTOM(2);

    final int alignInt;

    VerticalAlign(int alignInt) {
        this.alignInt = alignInt;
    }

    public static VerticalAlign enumOf(int alignInt) {
        for (VerticalAlign vAlign : VerticalAlign.values()) {
            if (vAlign.alignInt == alignInt) {
                return vAlign;
            }
        }
        return VerticalAlign.TOP;
    }
}
