/*
 * Every method forwards the same decor view to WindowUtil.setupDecorView, so all three give the
 * same immersive full-screen state whichever name is called.
 */
package com.renvozo.util;

import android.view.View;

/**
 * 隐藏系统栏，同 {@link WindowUtil}。
 */
public class SystemUiUtil {

    public static void hideNavigationBar(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }

    public static void setupDecorView(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }

    public static void setFullScreen(View decorView) {
        WindowUtil.setupDecorView(decorView);
    }
}
