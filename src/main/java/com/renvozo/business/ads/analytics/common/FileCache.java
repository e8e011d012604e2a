/*
 * Keeps pending report data as one file per key, under a named folder in the app cache dir. All
 * methods are synchronized on the instance, so reads, writes and listings do not overlap. With a
 * null context the folder is null: every write is dropped, reads return null and the key list is
 * empty.
 */
package com.renvozo.business.ads.analytics.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 以文件保存待上报的数据，每个 key 一个文件，位于应用缓存目录下的 name 子目录。
 * 没有 Context 时不保存任何数据。
 */
public class FileCache implements RequestCallback {

    private final File dir;

    public FileCache(Context context, String name) {
        this.dir = context == null ? null : new File(context.getCacheDir(), name);
    }

    /**
     * Keys come back sorted as strings, so "10" comes before "9". A missing folder gives an empty
     * list.
     */
    public synchronized List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        String[] names = dir == null ? null : dir.list();
        if (names != null) {
            Arrays.sort(names);
            keys.addAll(Arrays.asList(names));
        }
        return keys;
    }

    /**
     * Creates the folder on the first write. If that fails, or the data is null, nothing is
     * stored. An existing key is overwritten. An I/O error is logged and swallowed.
     */
    @Override
    public synchronized void put(String key, byte[] data) {
        if (dir == null || data == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(data);
        } catch (IOException e) {
            StatLogger.EXCEPTION("FileCache", e);
        }
    }

    @Override
    public synchronized byte[] get(String key) {
        // A missing key, or one that names a folder, gives null.
        File file = dir == null ? null : new File(dir, key);
        if (file == null || !file.isFile()) {
            return null;
        }
        // The buffer size is the file's length when the read starts. The loop fills it in pieces.
        // If the file ends early, for example at 40 of 100 bytes, the result is null and not
        // partial data.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            StatLogger.EXCEPTION("FileCache", e);
            return null;
        }
    }

    /**
     * The delete result is ignored, and removing a missing key does nothing.
     */
    @Override
    public synchronized void remove(String key) {
        if (dir != null) {
            new File(dir, key).delete();
        }
    }
}
