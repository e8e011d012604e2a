/*
 * Picks the next push message to show from a JSON list stored in the "push" preferences, and
 * remembers which ones were already shown. saveDataList stores the raw JSON. getNextPushData
 * parses it once into the singleton's list and returns the first entry not yet recorded.
 * recordPush marks an entry so later calls skip it. Shown ids are kept in the same preferences
 * file as one concatenated string of bracketed ids.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.pushagent.bean.PushData;
import com.mt.common.util.AppsTool;

import java.util.List;

public class PushDataHelper {

    /**
     * Null until getNextPushData parses the stored JSON or setPushDataList sets it.
     */
    private List<PushData> pushDataList;


    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private volatile static PushDataHelper instance = null;

    public static PushDataHelper getInstance() {
        if (instance == null) {
            synchronized (PushDataHelper.class) {
                if (instance == null) {
                    instance = new PushDataHelper();
                }
            }
        }
        return instance;
    }

    private static String KEY_PUSHED_DATAID = "pushed_dataid_key";


    public static void recordPush(Context context, PushData pushData) {
        // Ids of zero or below are never recorded, so such entries are never seen as pushed.
        if (context == null || pushData == null || pushData.id <= 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String pushedKey = sp.getString(KEY_PUSHED_DATAID, "");
        // Appends rather than replaces: with "[3]" stored, recording id 12 stores "[3][12]";
        // recording the same id twice appends it twice.
        String KEY_PUSHED = pushedKey + "[" + pushData.id + "]";
        sp.edit().putString(KEY_PUSHED_DATAID, KEY_PUSHED).apply();
        Debug.debug("PushDataHelper", "recordThisPush [" + pushData.id + "]");

    }


    /**
     * Only the stored JSON changes; a list already parsed into the singleton stays in use until
     * setPushDataList replaces it.
     */
    public static void saveDataList(String jsonstr) {
        SharedPreferencesUtils.saveString("push", "key_push_data_list", jsonstr);
    }

    private static String loadDataList() {
        return SharedPreferencesUtils.getString("push", "key_push_data_list", null);
    }

    private static boolean hasPushed(Context context, PushData pushData) {
        boolean result = false;
        if (context != null && pushData != null) {
            SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
            String pushedKey = sp.getString(KEY_PUSHED_DATAID, null);
            Debug.debug("PushDataHelper", "has pushed data:" + pushedKey);
            // The brackets keep id 1 from matching inside "[12]".
            if (!TextUtils.isEmpty(pushedKey) && pushedKey.contains("[" + pushData.id + "]")) {
                result = true;
            }
        }
        return result;
    }

    public PushData getNextPushData(Context context) {
        // Parsed only on first use; if parsing fails the list stays null and the next call tries
        // again.
        if (pushDataList == null) {
            String jsonStr = loadDataList();
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    pushDataList = GsonProvider.getGson().fromJson(jsonStr, new TypeToken<List<PushData>>() {
                    }.getType());
                } catch (Exception e) {
                    Debug.error("PushDataHelper", "parse error");
                    e.printStackTrace();
                }
            }
        }
        if (pushDataList != null && pushDataList.size() > 0) {
            for (int i = 0; i < pushDataList.size(); i++) {
                PushData tempData = pushDataList.get(i);
                if (tempData != null) {
                    // Returning an entry does not mark it; until recordPush is called with it, the
                    // same entry keeps coming back.
                    if (!hasPushed(context, tempData)) {
                        //只有openType==3的才需要进行判断，
                        if (tempData.openType == 3) {
                            int versioncode = AppsTool.checkAppInstalled(context.getApplicationContext(), tempData.appName);
                            // A result of 0 is treated as not installed; the entry is returned
                            // when the app is missing or older than minAppVersion, and skipped
                            // otherwise.
                            if (versioncode == 0 ||
                                    AppsTool.getAppVersionCode(context.getApplicationContext(), tempData.appName) < tempData.minAppVersion) {
                                Debug.debug("PushDataHelper", "应用未安装或者安装版本小于最低版本号，需要弹出下载推送。 package name: " + tempData.appName);
                            } else {
                                Debug.debug("PushDataHelper", "应用已经安装并且安装版本大于等于最低版本号 :package name: " + tempData.appName);
                                continue;
                            }
                        }
                        return tempData;
                    }
                }
            }
        }
        return null;
    }

    public void setPushDataList(List<PushData> pushDataList) {
        this.pushDataList = pushDataList;
    }
}
