/*
 * File helpers: an MD5 hex digest of a string, stream and file copying through one 8 KB buffer
 * loop, and deletion that can first rename a path to a timestamped name. copyFile hands off to
 * copyStreamAndClose, then copyStream, then copyStreamLimited with -1 meaning no limit.
 */
package com.renvozo.library.cloudbeautify.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 文件系统的工具 */
public class FileUtils {

    /** 获得字符串的md5摘要 */
    public static String md5(String string) {
        byte[] hash;
        try {
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            hash =
                    MessageDigest.getInstance("MD5")
                            .digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return toHex(hash);
    }

    private static String toHex(byte[] bytes) {

        StringBuffer hex = new StringBuffer();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, and negative bytes print as unsigned,
            // e.g. -1 gives ff.
            hex.append(String.format("%02x", b));
        }

        return hex.toString();
    }

    public static void copyFile(final File src, final File dst) throws IOException {
        copyStreamAndClose(new FileInputStream(src), new FileOutputStream(dst));
    }

    /** 从源拷贝到目标，结束之时关闭两个流 */
    public static void copyStreamAndClose(InputStream src, OutputStream dst) throws IOException {
        try {
            copyStream(src, dst);
        } finally {
            src.close();
            dst.close();
        }
    }

    public static final void copyStream(InputStream src, OutputStream dst) throws IOException {
        copyStreamLimited(src, dst, -1);
    }

    public static final void copyStreamLimited(InputStream is, OutputStream os, int maxBytes)
            throws IOException {
        if (maxBytes == -1) {
            byte[] bytes = new byte[8192];
            int read;
            while ((read = is.read(bytes)) != -1) os.write(bytes, 0, read);
        } else {
            byte[] bytes = new byte[8192];
            int read;
            // Each read requests at most min(maxBytes, 8192) bytes, and the last chunk is cut to
            // what remains. For example, maxBytes 10000 on a long stream writes 8192, then 1808,
            // and stops.
            int bufSize = Math.min(maxBytes, 8192);
            long yetToRead = maxBytes;
            while ((read = is.read(bytes, 0, bufSize)) != -1) {
                if (yetToRead > read) {
                    yetToRead -= read;
                    os.write(bytes, 0, read);
                } else {
                    os.write(bytes, 0, (int) yetToRead);
                    break;
                }
            }
        }
        os.flush();
    }

    /** 先重命名再删除文件 */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            // Renaming first frees the original name at once. The result reflects only deleting
            // the renamed path, so a failed rename returns false.
            File newPath =
                    new File(file.getAbsolutePath() + "" + System.currentTimeMillis());
            file.renameTo(newPath);
            return newPath.delete();
        } else {
            return false;
        }
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param rootPath 被删除目录的文件路径
     * @param delDir 删除文件时，是否连同文件夹一起删除
     * @param fastMode 快删
     * @return 路径存在时返回true，否则返回false
     */
    public static boolean deleteTree(File rootPath, boolean delDir, boolean fastMode) {
        if (rootPath == null || !rootPath.exists()) {
            return false;
        }
        // In fast mode, the file is deleted and control falls through; isDirectory is then false,
        // so true is returned whatever the delete did.
        if (rootPath.isFile()) {
            if (!fastMode) {
                return rootPath.delete();
            } else {
                deleteFile(rootPath);
            }
        }

        if (rootPath.isDirectory()) {
            if (delDir) {
                // 如果是快删，先重命名
                File dirFile =
                        fastMode
                                ? new File(rootPath.getAbsolutePath() +
                                        "" +
                                        System.currentTimeMillis())
                                : rootPath;
                if (fastMode) {
                    rootPath.renameTo(dirFile);
                }

                File[] files = dirFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        deleteTree(file, true, false);
                    }
                }

                dirFile.delete();
            } else {
                // The root is kept, and each child is removed entirely in fast mode.
                File[] files = rootPath.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        deleteTree(file, true, true);
                    }
                }
            }
        }
        return true;
    }
}
