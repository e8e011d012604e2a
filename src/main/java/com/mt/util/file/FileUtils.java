/*
 * Static wrappers that pass a path straight to DirectoryUtils, one to delete it and one to test
 * that it exists, returning the boolean as given.
 */
package com.mt.util.file;

import com.renvozo.library.util.file.DirectoryUtils;

/**
 * Deletes files and directories; checks existence.
 */
public class FileUtils {

    public static boolean delete(String path) {
        return DirectoryUtils.deleteFile(path);
    }

    public static boolean isFileExist(String path) {
        return DirectoryUtils.fileExists(path);
    }
}
