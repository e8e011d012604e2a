/*
 * The screen and memory fields are filled once, by a static initializer that runs on first use of
 * the class. The image fields are plain static slots that other code sets and clears, for example
 * StorageHelper.release.
 */
package com.mt.mtxx.config;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * 屏幕参数、保存尺寸上限，以及编辑中的当前图片。
 */
public class DisplayConfig {

    public static float density;
    /** 与 density 相同：按屏幕密度缩放的比例 */
    public static float screenScale;
    public static int screenWidth;
    public static int screenHeight;

    /** 保存图片的最大宽高 */
    public static int maxSaveWidth = 1920;
    public static int maxSaveHeight = 1080;

    /** 内存档位：0 低（应用可用堆小于 128MB），1 中（小于 256MB），2 高 */
    public static int memoryLevel;

    /** 选中图片的路径与 Uri */
    public static String imagePath;
    public static Uri imageUri;

    /** 原图与编辑中的当前图，未加载时为 null */
    public static Bitmap sourceImage;
    public static Bitmap currentImage;

    static {
        // The application object must already exist when this class first loads, because every
        // field below is read from it.
        Context context = BaseApplication.getApplication();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenScale = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes; a missing service counts as 0 MB,
        // which is the low level.
        int heapMb = am == null ? 0 : am.getMemoryClass();
        // Example: 192 MB gives level 1, 256 gives 2 and 96 gives 0.
        memoryLevel = heapMb < 128 ? 0 : heapMb < 256 ? 1 : 2;
    }
}
