/*
 * Holds the four edges of a clip rectangle as plain ints.
 */
package com.renvozo.business.ads.core.data.bean;

/**
 * 裁剪区域
 */
public class ClipAreaBean extends BaseBean {

    /**
     * 裁剪区域上的坐标
     */
    public int clipTop;

    /**
     * 裁剪区域左边的坐标
     */
    public int clipLeft;

    /**
     * 裁剪区域底部的坐标
     */
    public int clipBottom;

    /**
     * 裁剪区域右边的坐标
     */
    public int clipRight;

    /**
     * Parameters run top, left, bottom, right, which differs from the left, top, right, bottom
     * order of Android's Rect.
     */
    public ClipAreaBean(int top, int left, int bottom, int right) {
        clipTop = top;
        clipLeft = left;
        clipBottom = bottom;
        clipRight = right;
    }
}
