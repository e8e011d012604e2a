/*
 * Passes a directory path to DirectoryUtils.deleteDirectory with false as the flag and returns its
 * result unchanged.
 */
package com.mt.util.file;

import com.renvozo.library.util.file.DirectoryUtils;

/**
 * Empties a directory, keeping the directory itself.
 */
public class FileHelper {

    public static boolean clearDirectory(String dir) {
        return DirectoryUtils.deleteDirectory(dir, false);
    }
}
