/*
 * Answers status-bar questions from the running SDK level alone: translucent bars from KitKat, and
 * immersive drawing and fitting from Lollipop. It also holds the systemUiVisibility flags that
 * StatusBarUtils applies.
 */
package com.renvozo.library.uxkit.util.device;

import android.os.Build;
import android.view.View;

/**
 * 系统版本对状态栏样式的支持。
 */
public class DeviceChecks {

    /** 沉浸式状态栏使用的 systemUiVisibility */
    public static final int statusBarConfig = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /** 4.4 起支持半透明状态栏 */
    public static boolean supportsTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** 5.0 起可以设置状态栏颜色，内容绘制到状态栏下 */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Gives the same answer as isImmersiveSupported; needFitStatusBar goes through it.
     */
    public static boolean isImmersiveStatusBar() {
        return isImmersiveSupported();
    }

    /** 内容在状态栏下时，顶部要留出状态栏高度 */
    public static boolean needFitStatusBar() {
        return isImmersiveStatusBar();
    }
}
