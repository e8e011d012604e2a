/*
 * Small static helpers over java.io.File that the download cache uses to check, measure, delete
 * and create files and folders. getFileLength builds on isFileExists, and createFile relies on
 * getValidParentDir, which creates the parent folder as a side effect and falls back to the
 * external storage root when the path has no usable parent. Empty paths count as absent: lookups
 * return false or -1, and the creators return null.
 */
package com.renvozo.download.cache;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import static com.renvozo.download.cache.LogTag.LOGGER;

/**
 * 文件管理工具类，提供创建、删除和获取文件长度的方法。
 *
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * False for a null or empty path as well as for a missing file.
     */
    public static boolean isFileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * 获取文件大小
     *
     * @return 文件大小, 如果文件不存在则返回-1
     */
    public static long getFileLength(String path) {
        // Also returns -1 when the path names a directory, so a folder never matches a written
        // byte count.
        if (FileUtils.isFileExists(path)) {
            File file = new File(path);
            if (file.isFile()) {
                LOGGER.debug(TAG, "length : " + path + "/" + file.length());
                return file.length();
            }
        }
        LOGGER.debug(TAG, "length : " + path + "/ -1");
        return -1;
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     */
    public static void deleteFile(String filePath) {
        if (filePath == null || filePath.length() <= 0) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
            LOGGER.debug(TAG, "delete : " + filePath);
        }
    }


    /**
     * 创建指定文件夹
     *
     * @param folderPath 文件夹路径
     * @return File 所创建的实际文件夹对象
     */
    public static File createDirectory(String folderPath) {
        // Returns null for an empty path; otherwise it returns the File whether or not mkdirs
        // succeeded, so callers must check exists themselves.
        File file = null;
        if (!TextUtils.isEmpty(folderPath)) {
            file = new File(folderPath);
            if (!file.exists()) {
                file.mkdirs();
                return file;
            }
        }
        return file;
    }

    public static File createFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file;
            } else if (file.isDirectory()) {
                file.mkdirs();
                return file;
            } else {
                // getValidParentDir already tries to create the parent folder; the file itself is
                // created only if the returned folder exists or can be made, and any failure
                // yields null.
                String parent = getValidParentDir(filePath);
                if (new File(parent).exists()) {
                    try {
                        file.createNewFile();
                        return file;
                    } catch (IOException e) {
                        LOGGER.warn(TAG, e);
                    }
                } else {
                    if (new File(parent).mkdirs()) {
                        try {
                            file.createNewFile();
                            return file;
                        } catch (IOException e) {
                            LOGGER.warn(TAG, e);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取指定文件的合法父目录，即此路径必须存在。
     */
    public static String getValidParentDir(String filePath) {
        // Fallback used when the path has no parent or its parent cannot be created.
        String validPath = Environment.getExternalStorageDirectory().getPath() + "/";
        if (!TextUtils.isEmpty(filePath)) {
            File temp = new File(filePath);
            String parentPath = temp.getParent();
            if (!TextUtils.isEmpty(parentPath)) {
                parentPath = parentPath + "/";
                if (!FileUtils.isFileExists(parentPath)) {
                    FileUtils.createDirectory(parentPath);
                }
                File parent = new File(parentPath);
                if (parent != null) {
                    try {
                        // A root or empty parent is rejected, so "/x.bin" yields the external
                        // storage root instead of "/", while "/a/b/c.tmp" yields "/a/b/" once that
                        // folder exists.
                        if (parent.exists() && !parent.getPath().equals("")
                                && !parent.getPath().equals("/")) {
                            validPath = parentPath;
                        }
                    } catch (Exception e) {
                        return validPath;
                    }
                }
            }
        }
        return validPath;
    }

}
