/*
 * Holds a shared player frame and its mode in static fields that any caller can read.
 */
package com.renvozo.business.ads.core.utils;

import android.graphics.Bitmap;

/**
 * 播放器共享帧：开屏视频留下的一帧画面及其对齐方式（2 为垂直居中），供下一个播放器首帧占位。
 * 没有共享帧时为 null。
 */
public final class PlayerFrameUtils {

    private static Bitmap frameBitmap;
    /**
     * 0 until it is assigned.
     */
    private static int frameMode;

    private PlayerFrameUtils() {
    }

    public static Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public static int getFrameMode() {
        return frameMode;
    }
}
