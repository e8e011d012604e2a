/*
 * Holds an effect's bitmap with its top-left offset, a centre derived from them, scale bounds and
 * a fit flag; only the bitmap and the offset can be read.
 */
package com.renvozo.cpeffect.effect;

import android.graphics.Bitmap;

/**
 * 表示图片状态，包括位置和缩放比例
 */
public class EffectImage {
    private Bitmap bitmap;
    //水平偏移
    private float offsetX;
    //垂直偏移
    private float offsetY;
    //当前缩放比例
    private float scale = 1.0f;
    //最大缩放
    private float maxScale = 4.0f;
    //最小缩放
    private float minScale = 0.5f;
    //水平中心
    private float centerX;
    //垂直中心
    private float centerY;
    private boolean fitToScreen = true;

    /**
     * bitmap must be non-null, since its size is read to compute the centre.
     */
    public EffectImage(Bitmap bitmap, float offsetX, float offsetY, float maxScale, float minScale, boolean fitToScreen) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.bitmap = bitmap;
        // The centre is the offset plus half the size, e.g. a 1040x520 bitmap at (20, 700) is
        // centred at (540, 960).
        this.centerX = this.offsetX + (((float) bitmap.getWidth()) * 0.5f);
        this.centerY = this.offsetY + (((float) bitmap.getHeight()) * 0.5f);
        this.maxScale = maxScale;
        this.minScale = minScale;
        this.fitToScreen = fitToScreen;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
