/*
 * Thin wrappers that resolve resource ids against the application's Resources, fetched through
 * BaseApplication on each call. An unknown id surfaces as Resources.NotFoundException from the
 * framework.
 */
package com.renvozo.library.util.app;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.renvozo.library.application.BaseApplication;

/**
 * 取资源工具类
 */
public class ResourceUtils {
    /**
     * 取float值资源
     */
    public static float getDimension2(int id) {
        // Returns the dimension in pixels, scaled by the current display metrics.
        return getResources().getDimension(id);
    }

    /**
     * 取String值资源
     */
    public static String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * 取颜色值资源
     */
    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * 通过图片资源ID获取Drawable
     *
     * @param id 图片资源ID
     * @return 需要获取的图片数据
     */
    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public static Resources getResources() {
        return BaseApplication.getApplication().getResources();
    }
}
