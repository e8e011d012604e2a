/*
 * Holds two JSON maps in memory, a per-app data map and a static map, and mirrors them to
 * encrypted files under SdkEnvironment.cacheDirPath on external storage. Loading runs in a task
 * posted to ThreadManager, and until it runs both maps are null: data puts are ignored and gets
 * return the caller's default. Saving runs in an idle task that compares each map's serialized
 * text with the last loaded or saved snapshot and rewrites a file only when the text has changed.
 * File reads, file writes and data puts lock this instance.
 */
package com.renvozo.library.analytics.data.storage.keyvalue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.config.SdkEnvironment;
import com.renvozo.library.analytics.data.security.SdcardDataSecurity;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.device.PermissionUtils;
import com.renvozo.library.analytics.thread.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SdcardJsonStorage {

    private SdkConfig config;
    private JSONObject dataJson;
    private JSONObject staticJson;
    /**
     * These hold the text of the last load or save; the idle task writes a file only when the
     * current text differs.
     */
    private String lastDataJson;
    private String lastStaticJson;
    private String dataFilePath;
    private String hiddenFilePath;
    private String staticFilePath;

    public SdcardJsonStorage(SdkConfig config) {
        this.config = config;
        // Paths are relative to the cache directory. The data file and its hidden fallback are
        // named by app key, while the static file name is the same for every app key.
        dataFilePath = "/" + config.getAppKey() + ".data";
        hiddenFilePath = "/." + config.getAppKey();
        staticFilePath = "/static.data";
        // Both maps stay null until this posted task has run.
        ThreadManager.getInstance().postAtFront(new Runnable() {
            @Override
            public void run() {
                loadData();
                loadStaticData();
            }
        });
        ThreadManager.getInstance().addIdleTask(new ThreadManager.IdleTask() {
            @Override
            public void onIdle() {
                if (dataJson != null) {
                    String dataString = dataJson.toString();
                    // The snapshot is updated before saving, so a write that fails is not tried
                    // again until the contents change.
                    if (!dataString.equals(lastDataJson)) {
                        lastDataJson = dataString;
                        saveData();
                    }
                }
                if (staticJson != null) {
                    String staticString = staticJson.toString();
                    if (!staticString.equals(lastStaticJson)) {
                        lastStaticJson = staticString;
                        saveStaticData();
                    }
                }
            }
        });
    }

    private void loadData() {
        dataJson = readFromSdcard(dataFilePath);
        if (dataJson == null) {// fall back to the hidden copy
            dataJson = readFromSdcard(hiddenFilePath);
        }
        // A missing, empty, undecryptable or unparsable file leaves an empty map, so later puts
        // still have somewhere to go.
        if (dataJson == null) {
            dataJson = new JSONObject();
        }
        // Recording the loaded text keeps the first idle pass from rewriting an unchanged file.
        lastDataJson = dataJson.toString();
    }

    private void saveData() {
        writeToSdcard(dataFilePath, dataJson);
    }

    private void loadStaticData() {
        staticJson = readFromSdcard(staticFilePath);
        if (staticJson == null) {
            staticJson = new JSONObject();
        }
        lastStaticJson = staticJson.toString();
    }

    private void saveStaticData() {
        writeToSdcard(staticFilePath, staticJson);
    }

    private void writeToSdcard(String path, JSONObject json) {
        // Locking this instance keeps a read and a write from it from interleaving on the same
        // file.
        synchronized (this) {
            FileOutputStream fileOutputStream = null;
            try {
                if (canWrite()) {
                    File file = getFile(path);
                    if (file != null) {
                        // Opening with append false truncates the file at once, so an empty map
                        // leaves a zero-length file instead of the old contents.
                        fileOutputStream = new FileOutputStream(file, false);
                    }
                    if (json != null && fileOutputStream != null && json.length() > 0) {
                        String jsonString = json.toString();
                        // The UTF-8 bytes pass through SdcardDataSecurity.encrypt, and a null
                        // result writes nothing.
                        byte[] jsonBytes = SdcardDataSecurity.encrypt(jsonString.getBytes("UTF-8"));
                        if (jsonBytes != null) {
                            fileOutputStream.write(jsonBytes);
                            fileOutputStream.flush();
                            LogUtils.logger.debug(config,"SdStorageHelper", "Write data to sdcard: " + jsonString);
                        }
                    }
                }
            } catch (Exception e) {
                // Every exception is logged and swallowed, so the caller never sees a write
                // failure.
                LogUtils.logger.error(config,"SdStorageHelper", "Failed to write data to sdcard: " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    private JSONObject readFromSdcard(String path) {
        synchronized (this) {
            JSONObject json = null;
            try {
                if (canRead()) {
                    File file = getFile(path);
                    if (file != null) {
                        FileInputStream inputStream = new FileInputStream(file);
                        // available() is taken as the file size and a single read is made into a
                        // buffer of that size; an empty file gives size 0 and returns null.
                        int size = inputStream.available();
                        if (size > 0) {
                            byte[] bytes = new byte[size];
                            if (inputStream.read(bytes) != -1) {
                                // A null from decrypt returns null directly, and text that is not
                                // valid JSON throws into the catch below, which also returns null.
                                byte[] decryptedBytes = SdcardDataSecurity.decrypt(bytes);
                                if (decryptedBytes != null) {
                                    String jsonString = new String(decryptedBytes, "UTF-8");
                                    json = new JSONObject(jsonString);
                                    LogUtils.logger.debug(config,"SdStorageHelper", "Read data from sdcard: " + jsonString);
                                }
                            }
                        }
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                LogUtils.logger.error(config,"SdStorageHelper", "Failed to read data from sdcard: " + e.getMessage());
                e.printStackTrace();
            }
            return json;
        }
    }

    private boolean canRead() {
        Context context = config.getContext();
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Below KitKat reading needs no permission check; from KitKat on, READ_EXTERNAL_STORAGE
        // must be granted.
        boolean permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || PermissionUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
        if (externalStorageAvailable && permission) {
            return true;
        }
        return false;
    }

    private boolean canWrite() {
        Context context = config.getContext();
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Writing always requires WRITE_EXTERNAL_STORAGE, at every API level.
        boolean permission = PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (externalStorageAvailable && permission) {
            return true;
        }
        return false;
    }

    private File getFile(String path) {
        // created first records whether the directory exists. It is then reused for the file: it
        // stays true if the file already exists and otherwise takes createNewFile's result.
        boolean created = false;
        try {
            File dir = new File(SdkEnvironment.cacheDirPath);
            if (!dir.exists()) {
                created = dir.mkdirs();
            } else {
                created = true;
            }
            if (!created) {
                return null;
            }
            // path starts with a slash, so the result is <cacheDirPath>/<appKey>.data for the data
            // file.
            File file = new File(SdkEnvironment.cacheDirPath + path);
            if (!file.exists()) {
                created = file.createNewFile();
            }
            if (created) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removal changes only memory; the idle task rewrites the file later.
     */
    public void remove(String key) {
        if (dataJson != null) {
            dataJson.remove(key);
        }
    }

    public void putInt(String key, int value) {
        // This uses the same lock as writeToSdcard, so a put cannot run while a save is
        // serializing the map.
        synchronized (this) {
            if (dataJson != null) {
                try {
                    dataJson.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void putLong(String key, long value) {
        synchronized (this) {
            if (dataJson != null) {
                try {
                    dataJson.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * JSONObject.put removes the key when value is null, so putString with null acts like remove.
     */
    public void putString(String key, String value) {
        synchronized (this) {
            if (dataJson != null) {
                try {
                    dataJson.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void putBoolean(String key, boolean value) {
        synchronized (this) {
            if (dataJson != null) {
                try {
                    dataJson.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * optInt converts stored numbers and numeric strings, so "42" gives 42; a missing or
     * non-numeric value returns defValue.
     */
    public int getInt(String key, int defValue) {
        if (dataJson != null) {
            defValue = dataJson.optInt(key, defValue);
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        if (dataJson != null) {
            defValue = dataJson.optLong(key, defValue);
        }
        return defValue;
    }

    /**
     * optString turns a stored non-string into text, so a stored 5 reads as "5".
     */
    public String getString(String key, String defValue) {
        if (dataJson != null) {
            defValue = dataJson.optString(key, defValue);
        }
        return defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (dataJson != null) {
            defValue = dataJson.optBoolean(key, defValue);
        }
        return defValue;
    }

    //===== static data

    public void putStaticString(String key, String value) {
        // Static values change only staticJson here; the idle task saves them to the static file.
        if (staticJson != null) {
            try {
                staticJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void putStaticLong(String key, long value) {
        if (staticJson != null) {
            try {
                staticJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getStaticString(String key, String defaultValue) {
        if (staticJson != null) {
            defaultValue = staticJson.optString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * A value stored through putStaticLong reads back through optInt, which narrows a long to int,
     * so 4294967297 reads as 1.
     */
    public int getStaticInt(String key, int defaultValue) {
        if (staticJson != null) {
            defaultValue = staticJson.optInt(key, defaultValue);
        }
        return defaultValue;
    }
}
