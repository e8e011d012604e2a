/*
 * Static helpers for app storage: checking that external storage is mounted and has room,
 * resolving the app's cache and files directories with a fallback under the external storage root,
 * and creating, deleting and sizing files and directory trees. Deletion runs through two recursive
 * walkers: deleteRecursively for plain removal, and deleteFileWithFilter, used by deleteFile and
 * deleteNonImageFiles, which a FileDeleteFilter can stop or use to skip files. Every method is
 * static and works only on its arguments.
 */
package com.renvozo.library.uxkit.util.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.util.StorageUtils;

import java.io.File;

public class FileUtils {
    public static boolean isStorageAvailable() {
        // Space below 10240, as reported by StorageUtils, gives false before the mount state is
        // checked.
        if (StorageUtils.getAvailableStorage() < 10240L) {
            return false;
        } else {
            return Environment.getExternalStorageState().equals("mounted");
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static String getExternalCachePath(Context pContext) {
        File externalStorageDir = null;
        if (pContext != null) {
            externalStorageDir = pContext.getExternalCacheDir();
            if (externalStorageDir == null) {
                // Fallback when the platform gives no external cache dir: the
                // Android/data/<package>/cache path under the external storage root, created here
                // and returned whether or not mkdirs succeeds.
                externalStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
                        pContext.getApplicationInfo().packageName + "/cache/");
                externalStorageDir.mkdirs();
            }
            if (externalStorageDir != null) {
                return externalStorageDir.getPath();
            }
        }
        // Reached only when the context is null.
        return null;
    }

    /**
     * @return the app's internal files directory
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getExternalFilesPath(Context pContext) {
        File filesDir = null;

        if (pContext != null) {
            filesDir = pContext.getExternalFilesDir(null);
            if (filesDir == null) {
                // Same fallback as the cache path, ending in files instead of cache.
                filesDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
                        pContext.getApplicationInfo().packageName + "/files/");
                filesDir.mkdirs();
            }
        }

        if (filesDir != null) {
            return filesDir.getPath();
        } else {
            return null;
        }
    }

    public static boolean deleteByPath(String pPath) {
        if (TextUtils.isEmpty(pPath)) {
            return false;
        } else {
            return deleteRecursively(new File(pPath));
        }
    }

    public static boolean deleteUri(Uri pUri) {
        if (pUri == null) {
            return false;
        } else {
            // Only the URI's path component is used, as a local file path; scheme and authority
            // are ignored.
            return deleteByPath(pUri.getPath());
        }
    }

    public static boolean deleteRecursively(File pFileOrDirectory) {
        if (pFileOrDirectory != null) {
            if (pFileOrDirectory.isFile()) {
                return pFileOrDirectory.delete();
            }
            if (pFileOrDirectory.isDirectory()) {
                // Children go first because File.delete fails on a non-empty directory; their
                // results are ignored, and a null listing is treated as empty.
                File[] childs = pFileOrDirectory.listFiles();
                if (childs != null) {
                    for (File child : childs) {
                        deleteRecursively(child);
                    }
                }
                // The result reflects only this final delete, which fails if any child was left
                // behind.
                return pFileOrDirectory.delete();
            }
        }
        // Null input, or a path that is neither a file nor a directory, such as a missing one.
        return false;
    }

    public static boolean createDirectory(String pPath) {
        if (!TextUtils.isEmpty(pPath)) {
            File file = new File(pPath);
            // Any existing path counts as success, even a plain file.
            if (!file.exists()) {
                return file.mkdirs();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 删除非图片文件,除bmp文件和jpg文件
     *
     * @param delPath 需要遍历的文件夹路径
     * @return 路径为 null 时返回 true，其余情况返回 false
     */
    public static boolean deleteNonImageFiles(String delPath) {
        try {
            if (delPath == null) {
                return true;
            }

            boolean result = false;
            File root = new File(delPath);
            if (root.isDirectory()) {
                String[] tmpList = root.list();
                int length = tmpList == null ? 0 : tmpList.length;
                for (int i = 0; i < length; i++) {
                    // The suffix check is case-sensitive and applies to directory names too, so
                    // a.JPG is deleted while a folder named x.jpg is kept.
                    if (!(tmpList[i].endsWith(".jpg") || tmpList[i].endsWith(".bmp"))) {
                        if (!deleteFileWithFilter(new File(root, tmpList[i]), true, null)) {
                            // Stops at the first entry that cannot be deleted.
                            return result;
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * filter to check whether or not the target file should be deleted
     */
    public interface FileDeleteFilter {
        /**
         * determine if an enumeration process should stop immediately.
         */
        boolean shouldStop();

        /**
         * checked for each file; returning true skips the file and leaves it in place
         */
        boolean shouldDeleteFile(String child, long length);
    }

    public static boolean deleteFile(File f) {
        return deleteFileWithFilter(f, true, null);
    }

    public static boolean deleteFileWithFilter(File f, boolean deleteSelf, FileDeleteFilter filter) {
        // Checked on entry to every recursive call, so once the filter asks to stop, the walk
        // halts at the next entry and each enclosing call returns false.
        if (filter != null && filter.shouldStop()) return false;

        if (f != null && f.exists()) {
            if (f.isDirectory()) {

                String[] tmpList = f.list();
                int length = tmpList == null ? 0 : tmpList.length;
                for (int i = 0; i < length; i++) {
                    // Children are always removed whatever deleteSelf says, since it governs only
                    // f itself; the first failing child aborts the rest.
                    if (!deleteFileWithFilter(new File(f, tmpList[i]), true, filter)) {
                        return false;
                    }
                }

            } else {
                if (filter != null) {
                    // Only files are offered to the filter. A skipped file leaves its parent
                    // non-empty, so the parent's own delete fails; e.g. a folder holding a.txt and
                    // b.log, with a filter skipping .log, loses a.txt but returns false.
                    if (filter.shouldDeleteFile(f.getName(), f.length())) {
                        // do not delete target file, skip it
                        return true;
                    }
                }
            }

            if (deleteSelf == true) {
                if (!f.delete()) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory, so such input sizes to 0; dir
        // itself must be non-null.
        if (files == null) {
            return 0;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += getDirSize(files[i]);
            } else {
                // Only file lengths are summed; e.g. a 100-byte file plus a subfolder holding a
                // 50-byte file gives 150.
                size += files[i].length();
            }
        }
        return size;
    }

}
