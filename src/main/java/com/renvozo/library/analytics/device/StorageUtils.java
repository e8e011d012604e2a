/*
 * Reports memory and storage sizes as two-element string arrays, with the total at index 0 and the
 * available amount at index 1. Each method first fills both slots with a fixed placeholder and
 * overwrites them only when the permission checks pass and the data can be read, so a denied or
 * failed read returns the placeholders. StatFs sizes are given in kilobytes as decimal text, while
 * memory values are copied verbatim from /proc/meminfo.
 */
package com.renvozo.library.analytics.device;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class StorageUtils {
    public static String[] getMemInfo(Context context) {
        String[] mem = new String[2];
        mem[0] = "\u672a\u77e5\u5927\u5c0f";//总内存大小
        mem[1] = "\u672a\u77e5\u5927\u5c0f";//可用内存大小
        BufferedReader bufferedReader = null;

        try {
            // /proc/meminfo is read only when PermissionUtils approves WRITE_EXTERNAL_STORAGE;
            // otherwise both placeholders are returned.
            if (PermissionUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                File dir = new File("/proc/meminfo");
                if (dir.exists()) {
                    //获取系统总内存
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(dir), "UTF-8"));
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        // Keeps the text after the first colon and its following whitespace, so a
                        // line such as MemTotal:  3809012 kB yields 3809012 kB. Only the first two
                        // lines are read, and they are taken as total and available in that order.
                        mem[0] = line.split(":\\s+", 2)[1];
                    }
                    //获取系统可用总内存
                    line = bufferedReader.readLine();
                    if (line != null) {
                        mem[1] = line.split(":\\s+", 2)[1];
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is released even when a read throws.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mem;
    }

    /**
     * Measures the filesystem behind Environment.getDataDirectory(), but only when both external
     * storage permissions pass.
     */
    public static String[] getDataStorageSize(Context context) {
        String[] size = new String[2];
        size[0] = "\u672a\u77e5\u5927\u5c0f";//总大小
        size[1] = "\u672a\u77e5\u5927\u5c0f";//可用大小
        try {
            if (PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtils.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                // Block count times block size gives bytes, divided by 1024 in long arithmetic;
                // for example, 1000 blocks of 4096 bytes give 4096000 / 1024 = 4000.
                size[0] = totalBlocks * blockSize / 1024 + "";
                long availableBlocks = stat.getAvailableBlocks();
                size[1] = availableBlocks * blockSize / 1024 + "";
            }
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException when it cannot query the path; in that case
            // the placeholders are returned.
            e.printStackTrace();
        }
        return size;
    }

    public static String[] getExternalStorageSize(Context context) {
        String[] size = new String[2];
        size[0] = "\u672a\u77e5\u5927\u5c0f";//总大小
        size[1] = "\u672a\u77e5\u5927\u5c0f";//可用大小
        try {
            if (PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtils.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Only a mounted external volume is measured. In any other state, a second fixed
                // placeholder, different from the default one, goes into both slots, so callers
                // can tell an unmounted volume from a denied permission.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File path = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getAbsolutePath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long availableBlocks = stat.getAvailableBlocks();
                    size[0] = totalBlocks * blockSize / 1024 + "";
                    size[1] = availableBlocks * blockSize / 1024 + "";
                } else {
                    size[0] = "\u6ca1\u6709SD\u5361";//总大小
                    size[1] = "\u6ca1\u6709SD\u5361";//可用大小
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return size;
    }
}
