/*
 * Answers whether a path names an existing file by handing the whole check to DirectoryUtils.
 */
package com.mt.common.file;

import com.renvozo.library.util.file.DirectoryUtils;

/**
 * File existence check, as {@link DirectoryUtils#fileExists(String)}.
 */
public class FileTools {

    public static boolean isFileExist(String path) {
        return DirectoryUtils.fileExists(path);
    }
}
