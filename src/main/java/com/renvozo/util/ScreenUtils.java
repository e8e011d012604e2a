/*
 * Forwards the decor view to WindowUtil.setupDecorView, which applies the immersive full-screen
 * flags.
 */
package com.renvozo.util;

import android.view.View;

/**
 * 编辑页全屏，同 {@link WindowUtil}。
 */
public class ScreenUtils {

    public static void setupDecorView(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }
}
