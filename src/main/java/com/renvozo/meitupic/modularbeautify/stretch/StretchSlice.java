/*
 * Holds one strip of a source bitmap and computes where its far edge lands for a given offset
 * scaled by the strip's weight, while the near edge stays put. toOffset and toRatio convert
 * between an offset and this strip's pixel change.
 */
package com.renvozo.meitupic.modularbeautify.stretch;

import android.graphics.Rect;

/**
 * 拉伸用位图切片, 根据拉伸百分比确定实际拉伸大小
 */
public class StretchSlice {
    private static final String TAG = StretchSlice.class.getSimpleName();

    // 切片参与拉伸的权重，0表示不拉伸
    private float scale = 1.0f;

    // 横向拉伸和纵向拉伸，2为纵向
    private int orientation = 2;

    // 拉伸方式，分为Slice的尾巴部分直接移动和Slice放大或者缩小
    private int mode;

    // Slice在原始位置的坐标信息
    private Rect bounds;

    public StretchSlice(int orientation, float scale) {
        this.orientation = orientation;
        this.scale = scale;

        // 当前EffectStretch始终使用移动模式
        this.mode = 1;
    }

    /**
     * Inverse of toOffset: divides a pixel change by the weight, so weight 2 maps 100 px to offset
     * 50.
     */
    public float toRatio(int offset) {
        return offset / scale;
    }

    /**
     * Weight times offset, truncated toward zero by the int cast.
     */
    public int toOffset(float ratio) {
        return (int)(scale * ratio); 
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns null before setBounds. Example, vertical: bounds 300–500, weight 1, offset 100 gives
     * 300–600; offset -250 gives a bottom of 250, raised to 300 to leave an empty strip.
     */
    public Rect getSliceRect(float offset) {
        if (bounds == null) {
            return null;
        }

        Rect slice = new Rect();
        // 竖排拼接拉伸同水平拉伸类似, 移动尾巴部分的坐标即可, 拉伸移动起点为Slice图片的上边界
        if (orientation == 2) {
            slice.top = bounds.top;
            if (mode == 1) {
                // A strip that already has zero length is never grown.
                if (bounds.bottom > bounds.top) {
                    slice.bottom = (int)(bounds.bottom + scale * offset);
                } else {
                    slice.bottom = bounds.bottom;
                }
            } else {
                slice.bottom = (int) (bounds.bottom + ((offset + 1) * (bounds.bottom - bounds.top)));
            }
            // 保证上侧坐标总是小于等于下侧, 即最小只能压缩至一个点的位置
            if (slice.bottom < slice.top) {
                slice.bottom = slice.top;
            }
            slice.left = bounds.left;
            slice.right = bounds.right;
        } else {
            slice.left = bounds.left;
            if (mode == 1) {
                if (bounds.right > bounds.left) {
                    slice.right = (int)(bounds.right + scale * offset);
                } else {
                    slice.right = bounds.right;
                }
            } else {
                slice.right = (int) (bounds.right + ((offset + 1) * (bounds.right - bounds.left)));
            }
            // 保证左侧坐标总是小于等于右侧, 即最小只能压缩至一个点的位置
            if (slice.right < slice.left) {
                slice.right = slice.left;
            }
            slice.top = bounds.top;
            slice.bottom = bounds.bottom;
        }

        return slice;
    }
}
