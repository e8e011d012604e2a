/*
 * Builds the external-storage path of the app's files directory from the storage root and the
 * package name, once, when the class loads.
 */
package com.renvozo.meitupic.camera.settings;

import android.os.Environment;

import com.renvozo.library.application.BaseApplication;

public class StoragePaths {
    /** 外部存储数据目录 */
    public static final String externalDataDir = Environment.getExternalStorageDirectory() + "/Android/data/" + BaseApplication.getApplication().getPackageName() + "/files";
}
