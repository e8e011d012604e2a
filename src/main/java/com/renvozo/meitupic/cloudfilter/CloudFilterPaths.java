/*
 * Gathers the cloud filter's file locations, built at class load from the app data directory or
 * the external cache path. It also has parseCategory, which turns a name like 12_3_1 into
 * category, subcategory and save-effect numbers.
 */
package com.renvozo.meitupic.cloudfilter;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.FileUtils;
import com.renvozo.mtxx.AppConstants;

import java.io.File;

/**
 * 云滤镜的路径常量类
 */

public class CloudFilterPaths {

    public static final String cloudFilterWebDir = "webH5" + File.separator + "CloudFilter";
    public static final String cloudFilterZip = cloudFilterWebDir + File.separator + "CloudFilter.zip";
    public static final String cloudBeautifyDir = AppConstants.appDataDir + File.separator + "cloud_beautify";
    public static final String cacheDir = AppConstants.appDataDir + File.separator + "cache"; //缓存路径
    public static final String processCacheDir = AppConstants.appDataDir + File.separator + "ProcessCache";
    public static final String filtersDir = FileUtils.getExternalCachePath(BaseApplication.getApplication()) + File.separator + "c_filters";

    /**
     * 剪切后的作为结果的bitmap路径
     */
    public static final String cutEffectBitmapPath = cacheDir + File.separator + "bitmap_cut_effect.jpg";

    /**
     * 剪切前的bitmap路径
     */
    public static final String originBitmapPath = cacheDir + File.separator + "bitmap_origin.jpg";

    /**
     * 水印bitmap路径
     */
    public static final String watermarkBitmapPath = cacheDir + File.separator + "bitmap_watermark.png";

    public static boolean loaded = false;

    /**
     * 分类路径（格式如：000_000_000 分别表示一级分类，二级分类，保存效果）
     *
     * @param path 以下划线分隔的三段数字
     * @return 返回 null或者长度为3的数组。如果返回null则说明路径不合法
     */
    public static int[] parseCategory(String path) {
        // Example: 12_3_1 gives {12, 3, 1}. 12_3 and a_b_c give null, and so does 1_2_, since
        // split drops the trailing empty part. A null path throws because split runs outside the
        // try.
        String categoryName = path;
        String[] temp = categoryName.split("_");
        if (temp.length != 3) {
            return null;
        } else {
            try {
                int[] categoryIds = new int[3];
                for (int i = 0; i < 3; i++) {
                    categoryIds[i] = Integer.parseInt(temp[i]);
                }
                return categoryIds;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
