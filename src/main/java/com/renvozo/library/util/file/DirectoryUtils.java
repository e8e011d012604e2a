/*
 * Wraps java.io.File for existence checks, directory creation, stream copying and recursive
 * deletion; the same-named variants each delegate to one implementation. Checks treat null or
 * empty paths as absent rather than throwing. Creation and copying first make the parent directory
 * through preparePath. delete works depth-first, so a directory is emptied before its own removal,
 * and it reports failure when any entry could not be removed.
 */
package com.renvozo.library.util.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与目录：判断存在、创建、复制、删除。
 */
public class DirectoryUtils {

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    /**
     * @return 路径指向一个存在且非空的文件
     */
    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A directory and a zero-length file both fail, since isFile is false for directories.
        return file.isFile() && file.length() > 0;
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    /**
     * @return 不带点的扩展名，没有扩展名时返回 ""
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot of the name counts, and dots in directory names are ignored:
        // "a/b.tar.gz" gives "gz", ".nomedia" gives "nomedia", "name." gives "" and "a.b/c" gives
        // "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean makeDirs(String dir) {
        File file = new File(dir);
        // An existing directory counts as success; mkdirs also creates missing ancestors, and it
        // fails if a plain file holds the path.
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean createDirectory(String dir) {
        return makeDirs(dir);
    }

    public static boolean ensureDirectory(String dir) {
        return makeDirs(dir);
    }

    /**
     * 为一个文件路径创建它的上级目录。
     */
    public static boolean preparePath(String filePath) {
        File parent = new File(filePath).getParentFile();
        // A bare name like "x.txt" has no parent and needs nothing, so it returns true.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static boolean createFile(String filePath) {
        // The result is ignored; if the parent cannot be made, createNewFile throws and false
        // comes back.
        preparePath(filePath);
        try {
            File file = new File(filePath);
            // An existing path, even a directory, returns true without creating anything.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyFile(String src, String dst) throws IOException {
        copyFile(new File(src), new File(dst));
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Parent directories of dst are made first; an existing dst is overwritten from its start.
        preparePath(dst.getPath());
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream and never 0 with a non-empty buffer, so the
                // loop ends only at end of data.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // out closes before in, and each close runs even when copying throws, so neither
                // stream is left open.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void copy(File src, File dst) throws IOException {
        copyFile(src, dst);
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean delete(File file) {
        return delete(file, true);
    }

    /**
     * 删除文件或目录下的全部内容。
     *
     * @param deleteSelf 为目录时是否连目录本身一起删除
     */
    public static boolean delete(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean ok = true;
        // listFiles is null for plain files, so only directories recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // &= keeps going after a failure so as much as possible is removed, but the
                // failure stays in the result.
                ok &= delete(child, true);
            }
        }
        // A plain file is always removed; only a directory honours deleteSelf, e.g. delete(dir,
        // false) empties dir and keeps it.
        if (deleteSelf || !file.isDirectory()) {
            ok &= file.delete();
        }
        return ok;
    }

    public static boolean deleteDirectory(String dir, boolean deleteSelf) {
        return !TextUtils.isEmpty(dir) && delete(new File(dir), deleteSelf);
    }
}
