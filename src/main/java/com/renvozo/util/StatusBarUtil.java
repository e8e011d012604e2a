/*
 * Forwards to WindowUtil.setupDecorView, so this hides the navigation bar as well as the status
 * bar.
 */
package com.renvozo.util;

import android.view.View;

/**
 * 编辑页全屏，同 {@link WindowUtil}。
 */
public class StatusBarUtil {

    public static void applyImmersive(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }
}
