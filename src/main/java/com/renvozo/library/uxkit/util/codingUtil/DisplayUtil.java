/*
 * Measures the display once, when the class loads, through a singleton built from
 * BaseApplication's application. It derives static shape flags from the real height-to-width
 * ratio. Sizes are stored as short and long side, so portrait and landscape give the same numbers.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;

/**
 * 屏幕尺寸与屏幕形状（按竖屏高宽比）的分类。
 */
public class DisplayUtil {

    /**
     * Declared before the static block, because static initializers run in textual order and the
     * block reads INSTANCE's fields.
     */
    private static final DisplayUtil INSTANCE = new DisplayUtil();

    /** 屏幕实际宽高（含导航栏） */
    private final int screenWidth;
    private final int screenHeight;
    /** 应用可用宽高 */
    private final int width;
    private final int height;

    /** 有虚拟导航栏 */
    public static final boolean hasBottomBar;
    /** 全面屏：高宽比大于 1.8（如 18:9） */
    public static final boolean isFullScreen;
    public static final boolean isTallScreen;
    /** 高宽比不小于 16:9 附近（1.7），4:3 预览下还能放下滤镜菜单 */
    public static final boolean isLargeSize;
    public static final boolean isLargeScreenDevice;
    /** 高宽比小于 1.7（如 16:10、4:3） */
    public static final boolean isShortScreen;

    static {
        // The ratio uses the real display: 2340x1080 gives 2.17 (full and large), 1920x1080 gives
        // 1.78 (large only), and 1280x800 gives 1.6 (short).
        float ratio = (float) INSTANCE.screenHeight / INSTANCE.screenWidth;
        // True when system bars take part of the long side, so the real height exceeds the usable
        // height.
        hasBottomBar = INSTANCE.screenHeight > INSTANCE.height;
        isFullScreen = ratio > 1.8f;
        isTallScreen = isFullScreen;
        isLargeSize = ratio >= 1.7f;
        isLargeScreenDevice = isLargeSize;
        isShortScreen = ratio < 1.7f;
    }

    private DisplayUtil() {
        Context context = BaseApplication.getApplication();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = Math.min(dm.widthPixels, dm.heightPixels);
        height = Math.max(dm.widthPixels, dm.heightPixels);
        // getRealMetrics includes the system decorations that getDisplayMetrics leaves out.
        DisplayMetrics real = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(real);
        screenWidth = Math.min(real.widthPixels, real.heightPixels);
        screenHeight = Math.max(real.widthPixels, real.heightPixels);
    }

    public static DisplayUtil getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
