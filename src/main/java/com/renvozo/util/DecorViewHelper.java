/*
 * Passes the decor view to WindowUtil.setupDecorView unchanged.
 */
package com.renvozo.util;

import android.view.View;

/**
 * 编辑页全屏，同 {@link WindowUtil}。
 */
public class DecorViewHelper {

    public static void setup(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }
}
