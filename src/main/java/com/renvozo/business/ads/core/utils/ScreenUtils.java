/*
 * Provides screen, resource and main-thread helpers for UI code. Display metrics come from
 * getDisplayMetrics2, which the screen-size and width methods share, and pxToDp and dpToPx convert
 * with the density of the context's resources. A single main-looper Handler, created when the
 * class loads, backs runOnMainThread and postAtFrontOfQueue, so both may be called from any
 * thread. Lookups that can fail return 0, -1, null, an empty string or a fixed fallback colour
 * instead of throwing.
 */
package com.renvozo.business.ads.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtils {

    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * dp值转像素值
     *
     * @param activityContext 上下文
     * @param dp              dp值
     * @return int 像素值
     */
    public static int dpToPx(Context activityContext, float dp) {
        float scale = activityContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, for example 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取颜色值
     *
     * @param context 上下文
     * @param res     颜色资源id
     * @return int 颜色值
     */
    public static int getColorCompat(Context context, @ColorRes int res) {
        if (context != null) {
            return context.getResources().getColor(res);
        }
        // A null context yields the same fixed colour constant that parseColorSafe uses as its
        // fallback.
        return -4352;
    }

    /**
     * 使用上下文把dp值字符串转换为像素值，解析失败返回0
     */
    public static int dpStringToPx(Context context, String dp) {
        try {
            // Float.parseFloat throws NumberFormatException for malformed text, and a null string
            // also ends up in the catch, so both return 0.
            return dpToPx(context, Float.parseFloat(dp));
        } catch (NumberFormatException e) {
            LogUtils.printStackTrace(e);
            if (DEBUG) {
                LogUtils.e("Mtb_UIUtils", "dp2px " + e);
            }
            return 0;
        }
    }

    /**
     * 根据资源名称和类型获取资源id，获取失败返回0
     *
     * @param context 上下文，应该传递Application的Context
     * @param type    资源类型，如 "id" , "layout" , "string" , "drawable"
     * @param name    资源名称
     * @return int     资源ID
     */
    public static int getResourceId(Context context, String name, String type) {
        // Every guard returns 0, the value getIdentifier itself gives when no resource matches, so
        // callers need only one check.
        if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return 0;
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return 0;
        }
        String packageName = appInfo.packageName;
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        int resId = 0;
        try {
            // The lookup runs in the application's own package, so resources from libraries in
            // other packages are found only if merged into it.
            resId = context.getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return resId;
    }

    public static int parseColorSafe(String colorString) {
        // The fallback is kept for empty input as well as for text that fails to parse.
        int color = -4352;
        if (!TextUtils.isEmpty(colorString)) {
            // Color.parseColor throws IllegalArgumentException on a malformed non-empty string;
            // such a string also gets the fallback.
            try {
                color = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                LogUtils.printStackTrace(e);
            }
            if (DEBUG)
                LogUtils.i("Mtb_UIUtils", "[parseColor] colorString : " + colorString + ", color : " + color);
        } else {
            if (DEBUG)
                LogUtils.i("Mtb_UIUtils", "[parseColor] -1, colorString : " + colorString);
        }
        return color;
    }

    public static String getScreenSizeDip(Context context) {
        DisplayMetrics dm = getDisplayMetrics2(context);
        if (dm == null) {
            return null;
        }
        if (DEBUG) {
            LogUtils.i("Mtb_UIUtils", "xdip : " + pxToDp(context, dm.widthPixels) + ", ydip : "
                    + pxToDp(context, dm.heightPixels));
        }
        // The result is in the current orientation, width first, so it changes when the device
        // rotates, for example 393x873 in portrait.
        int inch_x = pxToDp(context, dm.widthPixels);
        int inch_y = pxToDp(context, dm.heightPixels);
        return inch_x + "x" + inch_y;
    }

    /**
     * Bound to the main looper at class load, so posting through it works from a background
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程(UI线程，Main线程)中执行Runnable.
     */
    public static void runOnMainThread(@NonNull Runnable r) {
        // On the main thread the runnable runs synchronously before this method returns; elsewhere
        // it runs later and asynchronously.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }


    /**
     * 判断Activity是否存活
     *
     * @param activity 需要判断的Activity。
     * @return boolean  true：当前页面Activity存活     false：当前页面Activity已销毁
     */
    public static boolean isActivityAlive(final Activity activity) {
        if (DEBUG) {
            LogUtils.d("Mtb_UIUtils", "The activity = " + activity);
        }
        // A finishing activity counts as dead even though it has not been destroyed yet.
        if (activity == null || activity.isFinishing()) {
            if (DEBUG) {
                LogUtils.d("Mtb_UIUtils", "The activity is null!");
            }
            return false;
        }
        // bugfix umeng 三星SM-w2014 4.3 系统 NoSuchMethodError 崩溃
        if (AndroidVersion.isAtLeastJellyBeanMr1()) {
            try {
                if (activity.isDestroyed()) {
                    return false;
                }
            } catch (NoSuchMethodError e) {
                LogUtils.printStackTrace(e);
                if (DEBUG) {
                    LogUtils.d("Mtb_UIUtils", "bugfix umeng 三星SM-w2014 4.3 系统 NoSuchMethodError 崩溃");
                    return true;
                }
            }
        }
        return true;
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        if (context == null) {
            return null;
        }
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return null;
        }
        // Metrics are filled into a new object on each call, so callers may keep or change the
        // result.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics2(context);
        if (dm == null) {
            // -1 marks that no display metrics could be obtained, which is distinct from any real
            // width.
            return -1;
        }
        if (DEBUG) {
            LogUtils.i("Mtb_UIUtils", "getWidthPixels   widthPixels : " + dm.widthPixels + ", heightPixels : "
                    + dm.heightPixels);
        }
        return dm.widthPixels;
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse of dpToPx with the same rounding: 1080 px at density 2.75 gives
        // 392.7 + 0.5, truncated to 393.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 获取字符串资源
     *
     * @param context 上下文
     * @param res     字符串资源id
     * @return String 资源字符串
     */
    public static String getStringSafe(Context context, @StringRes int res) {
        try {
            String result = "";
            // A null context gives an empty string, and a missing resource id throws, which is
            // caught and also gives an empty string.
            if (context != null) {
                result = context.getString(res);
            }
            return result;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    public static void postAtFrontOfQueue(@NonNull Runnable r) {
        // Unlike runOnMainThread, this always posts, even from the main thread, and places the
        // runnable ahead of messages already queued.
        mainHandler.postAtFrontOfQueue(r);
    }

    public static String getScreenSizeString(Context context) {
        DisplayMetrics dm = getDisplayMetrics2(context);
        if (dm == null) {
            return null;
        }
        if (DEBUG) {
            LogUtils.i("Mtb_UIUtils", "widthPixels : " + dm.widthPixels + ", heightPixels : " + dm.heightPixels);
        }
        // The shorter side always comes first, so the string is the same in either orientation,
        // for example 1080x1920.
        if (dm.widthPixels < dm.heightPixels) {
            return dm.widthPixels + "x" + dm.heightPixels;
        } else {
            return dm.heightPixels + "x" + dm.widthPixels;
        }
    }
}
