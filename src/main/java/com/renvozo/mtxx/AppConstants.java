/*
 * Paths and flags computed once, when the class loads. appDataDir is the application's external
 * files directory, or its internal files directory as a fallback. Every processing-cache name
 * below is the same ProcessCache folder under that directory. The static initialisers call
 * BaseApplication, so the application must exist before this class is first used.
 */
package com.renvozo.mtxx;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * 应用目录与图片处理的全局常量。
 * 编辑流程（ImageProcessProcedure、CacheIndex）的各个缓存目录名都指向同一个处理缓存目录。
 */
public final class AppConstants {

    /** 应用数据目录：外部存储的应用目录，不可用时用内部目录 */
    public static final String appDataDir = dataDir(BaseApplication.getApplication());

    /** 图片处理缓存目录 */
    public static final String PROCESS_CACHE_DIR = appDataDir + File.separator + "ProcessCache";

    /**
     * All these names hold one string, so files written under different names share one folder,
     * and deleting that folder clears them all.
     */
    public static final String ROOT_DIR = PROCESS_CACHE_DIR;
    public static final String CACHE_DIR = PROCESS_CACHE_DIR;
    public static final String CACHE_PATH = PROCESS_CACHE_DIR;
    public static final String BASE_SOURCE_DIR = PROCESS_CACHE_DIR;
    public static final String PROCESS_SOURCE = PROCESS_CACHE_DIR;
    public static final String PROCESS_CONFIG = PROCESS_CACHE_DIR;
    public static final String PROCEDURE_SOURCE = PROCESS_CACHE_DIR;
    public static final String PROCEDURE_CONFIG = PROCESS_CACHE_DIR;
    public static final String PROCEDURE_TYPE = PROCESS_CACHE_DIR;
    public static final String PROCEDURE_TEXT = PROCESS_CACHE_DIR;
    public static final String PROCEDURE_REMOVER = PROCESS_CACHE_DIR;
    public static final String FILTER_PROCEDURE_TYPE = PROCESS_CACHE_DIR;
    public static final String LARGE_IMAGE_SIZE = PROCESS_CACHE_DIR;
    public static final String BEAUTY_MODULE = PROCESS_CACHE_DIR;
    public static final String beautyModule = PROCESS_CACHE_DIR;
    public static final String EMBELLISH_MODULE = PROCESS_CACHE_DIR;
    public static final String STICKER_MODULE = PROCESS_CACHE_DIR;
    public static final String PATH_MEIZHUANG = PROCESS_CACHE_DIR;
    public static final String processTag = PROCESS_CACHE_DIR;
    public static final String savePath = PROCESS_CACHE_DIR;

    /** 视频输出目录 */
    public static final String VIDEO_DIR = appDataDir + File.separator + "video";

    /** 背景虚化：原图解码后立即生成预览图 */
    public static final boolean earlyPreview = true;
    /** 背景虚化：支持只处理预览图 */
    public static final boolean previewSupported = true;
    /** 背景虚化：低端机用预览图代替原图 */
    public static final boolean usePreviewImage = true;

    private static String dataDir(Context context) {
        // getExternalFilesDir(null) returns null when shared storage is unavailable; in that case
        // internal storage is used.
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    private AppConstants() {
    }
}
