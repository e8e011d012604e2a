/*
 * Both methods forward the decor view to WindowUtil.setupDecorView, so the result is the same
 * whichever name is called.
 */
package com.renvozo.util;

import android.view.View;

/**
 * 编辑页全屏，同 {@link WindowUtil}。
 */
public class WindowHelper {

    public static void setupDecorView(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }

    public static void adjustDecorView(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }
}
