/*
 * Static helpers shared across modules: building a one-entry JSON string, emptying two cache
 * directories, and saving the last address and city in shared preferences.
 */
package com.renvozo.meitupic.bridge;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.mtxx.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Files and parameters shared between modules.
 */
public class StorageUtils {

    /**
     * A one-entry JSON object passed to a web page as its EXTRA_DATA.
     */
    public static String buildParams(String key, String value) {
        try {
            // For example, ("id", "7") gives {"id":"7"}. A null key makes put throw, which gives
            // "{}".
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Deletes the contents of the given directories; null stands for the app's cache and the
     * editing cache, which hold the signed-out user's pictures.
     */
    public static void clearDirs(String dir, String otherDir) {
        // Each argument is resolved separately, so a path and a null clear one given and one
        // default directory. The directories themselves are kept, and only their contents go.
        clear(dir != null ? new File(dir) : BaseApplication.getApplication().getCacheDir());
        clear(otherDir != null ? new File(otherDir) : new File(AppConstants.PROCESS_CACHE_DIR));
    }

    /**
     * Keeps the last located address and city for the screens that stamp a place.
     */
    public static void saveAddress(String address, String city) {
        SharedPreferencesUtils.putString("location", "address", address);
        SharedPreferencesUtils.putString("location", "city", city);
    }

    private static void clear(File dir) {
        // listFiles returns null for a missing path, a plain file or an I/O error, so those are
        // skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are removed first because File.delete only removes empty
                    // directories. Failed deletes are ignored.
                    clear(file);
                }
                file.delete();
            }
        }
    }
}
