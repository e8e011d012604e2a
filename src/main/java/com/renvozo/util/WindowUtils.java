/*
 * Both methods forward the decor view to WindowUtil.setupDecorView, so hiding the system UI and
 * setting it up give the same state.
 */
package com.renvozo.util;

import android.view.View;

/**
 * 编辑页全屏，同 {@link WindowUtil}。
 */
public class WindowUtils {

    public static void setupDecorView(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }

    public static void hideSystemUi(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }
}
