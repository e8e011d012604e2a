/*
 * Puts a window's decor view into sticky immersive full-screen mode with a single flag set that
 * every wrapper class in this package forwards to.
 */
package com.renvozo.util;

import android.view.View;

/**
 * 编辑页全屏：隐藏状态栏和导航栏，内容铺满屏幕，滑动边缘时系统栏临时出现。
 */
public class WindowUtil {

    /**
     * The LAYOUT flags keep content laid out as if the bars were gone, so it does not jump when
     * they reappear; IMMERSIVE_STICKY lets an edge swipe show the bars briefly without clearing
     * the flags.
     */
    static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void setupDecorView(View decorView) {
        // Replaces all system UI visibility flags on the view, so any flags set earlier are
        // dropped.
        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
    }
}
