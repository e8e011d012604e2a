/*
 * Works out the app's storage directories from a Context, preferring external storage and falling
 * back to internal, and builds fixed file paths under a "temp" folder of that root. The root is
 * read once when the class loads, and every temp path is derived from it, so isTemporaryPath only
 * recognises paths built by the getters here. It also reports external free space in KB, shows the
 * low-storage toast, and registers saved JPEGs with the media store or the media scanner.
 */
package com.renvozo.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.resources.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用存储目录（根目录、缓存、临时文件）、剩余空间，以及把图片登记到相册。
 */
public class StorageUtils {

    /** 应用存储根目录 */
    public static final String rootPath = getRootPath(BaseApplication.getApplication());

    /**
     * Fixed once at class load from rootPath; the two image getters create this folder on demand.
     */
    private static final String TEMP_DIR = rootPath + File.separator + "temp";

    public static String getRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files dir is then used, so a path is still returned.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static String getRootDir(Context context) {
        return getRootPath(context);
    }

    public static String getAppDataDir(Context context) {
        return getRootPath(context);
    }

    public static String getDataDirPath(Context context) {
        return getRootPath(context);
    }

    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // Same external-then-internal fallback as getRootPath, applied to the cache directory.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static String getCachePath() {
        return getCachePath(BaseApplication.getApplication());
    }

    public static String getCacheDirPath(Context context) {
        return getCachePath(context);
    }

    /** 临时图片（保存后用于分享）的路径 */
    public static String getTempImagePath() {
        // Creates the temp folder before handing out the path; the name is fixed, so each new temp
        // image replaces the previous one.
        new File(TEMP_DIR).mkdirs();
        return TEMP_DIR + File.separator + "temp_image.jpg";
    }

    /** 发布用的压缩图路径 */
    public static String getPublishImagePath() {
        // Same folder as the temp image but a separate fixed name, so a publish copy and a share
        // copy can exist side by side.
        new File(TEMP_DIR).mkdirs();
        return TEMP_DIR + File.separator + "publish_image.jpg";
    }

    /** 拍摄视频的默认保存路径 */
    public static String getDefaultRecordPath() {
        // Unlike the two image getters, this does not create the temp folder.
        return TEMP_DIR + File.separator + "record.mp4";
    }

    public static boolean isTemporaryPath(String path) {
        // The trailing separator in the prefix means rootPath/temp/temp_image.jpg matches, while
        // rootPath/temp2/a.jpg and the temp folder itself do not; null and empty give false.
        return !TextUtils.isEmpty(path) && path.startsWith(TEMP_DIR + File.separator);
    }

    /** 以当前时间命名的视频文件名 */
    public static String generateFileName() {
        // Builds year-month-day_hour-minute-second_millis; two calls in the same millisecond give
        // the same name. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        return isExternalStorageAvailable();
    }

    public static boolean isSdCardWritable() {
        // Storage must be mounted and its root directory writable by this process.
        return isExternalStorageAvailable() && Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * @return 外部存储剩余空间（KB），没有外部存储时返回 -1
     */
    public static long getAvailableSize() {
        // -1 separates "no external storage" from a real reading of 0 KB.
        if (!isExternalStorageAvailable()) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates, e.g. 5,368,709,120 free bytes give 5,242,880 KB.
        return stat.getAvailableBytes() / 1024;
    }

    public static long getAvailableSpace() {
        return getAvailableSize();
    }

    public static long getAvailableStorage() {
        return getAvailableSize();
    }

    public static void showLowStorageTip() {
        ToastUtil.show(R.string.base_storage_low);
    }

    /**
     * 把图片登记到系统相册。
     */
    public static Uri addToMediaStore(String filePath, Context context) {
        ContentValues values = new ContentValues();
        // Registers the file by its absolute path in the DATA column, with the JPEG MIME type and
        // the current time as the date taken.
        values.put(MediaStore.Images.Media.DATA, filePath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // Returns the new row's Uri from the content resolver, or null if the insert was not
        // accepted.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void notifyMediaScanner(String filePath, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
    }
}
