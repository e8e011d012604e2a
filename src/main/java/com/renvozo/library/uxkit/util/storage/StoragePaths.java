/*
 * Builds the path of a hidden directory under StorageUtils.rootPath; it does not create the
 * directory.
 */
package com.renvozo.library.uxkit.util.storage;

import com.renvozo.util.StorageUtils;

import java.io.File;

/**
 * Hidden working directory under the app storage root.
 */
public class StoragePaths {

    public static final String hiddenRootDir = StorageUtils.rootPath + File.separator + ".hidden";
}
