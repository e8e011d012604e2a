/*
 * Sets up the window's status bar for the running SDK level and pads content out from under it.
 * setupStatusBar makes a transparent bar that content draws under on Lollipop and later, and falls
 * back to a translucent bar on older devices. fitStatusBar then adds the bar's height to a view
 * only where DeviceChecks says content lies under the bar.
 */
package com.renvozo.library.uxkit.util.insets;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.uxkit.util.device.DeviceChecks;

/**
 * 状态栏：高度、透明、沉浸、显示与隐藏。
 */
public class StatusBarUtils {

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Reads the framework's own dimension by name; if that resource is missing, the id is 0
        // and the reported height is 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** 半透明状态栏 */
    public static void setTranslucent(Window window) {
        if (DeviceChecks.supportsTranslucentStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 透明状态栏，内容绘制到状态栏下 */
    public static void setupStatusBar(Window window) {
        if (DeviceChecks.isImmersiveSupported()) {
            // setStatusBarColor takes effect only with DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // TRANSLUCENT_STATUS cleared, hence the order of these flag changes.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            applyStatusBarStyle(window, DeviceChecks.statusBarConfig);
        } else {
            setTranslucent(window);
        }
    }

    public static void applyStatusBarStyle(Window window, int systemUiVisibility) {
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /** 顶部增加状态栏高度的内边距，高度固定时一并加高 */
    public static void addStatusBarPadding(ViewGroup view) {
        int height = getStatusBarHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows, e.g. 200 px plus a 72 px bar gives 272; match and wrap
        // heights are negative and stay as they are. Each call adds the height again, so call it
        // once per view.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** 状态栏在内容之上时让出状态栏 */
    public static void fitStatusBar(ViewGroup view) {
        if (DeviceChecks.needFitStatusBar()) {
            addStatusBarPadding(view);
        }
    }

    public static void hideStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
