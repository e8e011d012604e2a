/*
 * Keeps the current force-update data in a static field, filled either from a server response or
 * from JSON saved earlier in shared preferences. saveForceUpdateJson only persists the text; the
 * in-memory value changes only through showCachedForceUpdate, handleInternetForceUpdate or
 * setForceUpdateData. Reads and writes of the field are synchronized on the class, and
 * hasForceUpdateData is how callers check whether an update is pending.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.meitupic.framework.push.PushManager;
import com.renvozo.pushagent.bean.UpdateData;

/**
 * 强制更新的缓存以及取用
 * 静态缓存, sharedPreference 存储
 *
 * @see UpdateData
 */
public class ForceUpdateCache {

    private static final String TAG = ForceUpdateCache.class.getSimpleName();
    /**
     * Null means nothing is pending; the two loading methods place data here only when its
     * isForceUpdate flag is true.
     */
    private static UpdateData forceUpdateData; //强制更新的缓存

    /**
     * 联网时从本地缓存解析强制更新数据
     */
    public static void showCachedForceUpdate() {
        Debug.d(TAG, "parseForceUpdateDataFromCacheAndShowDialogIfNeeded");
        // Without a network connection the saved JSON is not parsed at all, so the field keeps
        // whatever it held before.
        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
            Debug.d(TAG, "network is offline~");
            return;
        }
        final String json = fetchForceUpdateJson();
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            final UpdateData updateData = GsonProvider.getGson().fromJson(json, UpdateData.class);
            // A saved entry that is not a forced update is ignored without clearing the field,
            // unlike handleInternetForceUpdate, which clears it. No dialog is shown here; the data
            // is only stored in memory.
            if (!updateData.isForceUpdate) {
                return;
            }
            setForceUpdateData(updateData);
        } catch (Exception e) {
            // Malformed JSON is logged and swallowed, leaving the field unchanged.
            Debug.e(TAG, "error_server");
            e.printStackTrace();
        }

    }

    /**
     * 处理网络请求回来的强制更新数据
     */
    public static void handleInternetForceUpdate(UpdateData internetForceUpdateData) {
        Debug.d(TAG, "parseForceUpdateDataFromInternetAndShowDialogIfNeeded");
        // The server response decides: a null response or one without the force flag clears any
        // previously cached value.
        if (internetForceUpdateData != null && internetForceUpdateData.isForceUpdate) {
            setForceUpdateData(internetForceUpdateData);
        } else {
            setForceUpdateData(null);
        }
    }

    /**
     * 将 json 保存到本地
     */
    public static void saveForceUpdateJson(String json) {
        Debug.d(TAG, "saveJSONtoSharedPreference");
        // Writes the key that fetchForceUpdateJson reads; the memory cache changes only when
        // showCachedForceUpdate later parses it.
        SharedPreferencesUtils.putString(PushManager.getTableName(), "KEY_FORCE_UPDATE_DATA", json);
    }

    public static UpdateData getForceUpdateData() {
        synchronized (ForceUpdateCache.class) {
            return forceUpdateData;
        }
    }

    public static void setForceUpdateData(UpdateData updateData) {
        synchronized (ForceUpdateCache.class) {
            forceUpdateData = updateData;
        }
    }

    public static boolean hasForceUpdateData() {
        synchronized (ForceUpdateCache.class) {
            return forceUpdateData != null;
        }
    }

    /**
     * 从 sharedPreference 获取 json
     */
    private static String fetchForceUpdateJson() {
        Debug.d(TAG, "fetchJSONfromSharedPreference");
        // Returns null when nothing was saved, which showCachedForceUpdate treats as nothing to
        // load.
        return SharedPreferencesUtils.getString(PushManager.getTableName(), "KEY_FORCE_UPDATE_DATA", null);
    }

}
