/*
 * Holds the details of one material push, chosen from a server list, in public static fields, and
 * persists the id of the last push acted on for each app id. updateFromPushList compares each
 * pushed id with that persisted id and copies the first newer entry into the fields.
 * saveSucaiPushId raises that stored id so the same push is not picked again, and reset returns
 * the fields to their starting values.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.bean.MaterialCenterPush;
import com.renvozo.util.prefs.SharedPrefs;

import java.util.List;
import java.util.Locale;

/**
 * 素材推送
 * <p>
 * 此类维护素材推送相关信息的缓存
 */
public class MaterialPushCache {
    /** 当前的 pushId */
    public static int lastPushId = -1;
    /** 当前的跳转地址 */
    public static String scheme;
    /** 当前的图片链接 */
    public static String iconUrl;
    /** 当前的按钮名字 */
    public static String buttonName;
    /** 当前图片宽度 */
    public static int imageWidth;
    /** 当前图片高度 */
    public static int imageHeight;

    /**
     * Restores the same values the fields start with, so hasIconUrl then returns false.
     */
    public static void reset() {
        lastPushId = -1;
        scheme = null;
        iconUrl = null;
        buttonName = null;
        imageWidth = 0;
        imageHeight = 0;
    }

    public static void saveSucaiPushId(int currentId) {
        int appId = AppSettings.getInstance().getAppId(BaseApplication.getApplication(), true);
        // The key embeds the app id, e.g. app id 3 gives sucai_push_id_3, so each app id keeps its
        // own last-seen push.
        SharedPrefs.putInt(BaseApplication.getApplication(), String.format(Locale.ENGLISH, "sucai_push_id_%d", appId), currentId);
    }

    /**
     * 更新 Sucai Push 缓存数据
     */
    public static void updateFromPushList(List<MaterialCenterPush> sucaiPushList) {
        // A null list, or one with no id above the stored one, leaves every field as it was.
        if (sucaiPushList != null) {
            int appId = AppSettings.getInstance().getAppId(BaseApplication.getApplication(), true);
            int lastPushId = SharedPrefs.getInt(BaseApplication.getApplication(), String.format(Locale.ENGLISH, "sucai_push_id_%d", appId));
            for (MaterialCenterPush sucaiPush : sucaiPushList) {
                int id = sucaiPush.id;
                // Takes the first entry in list order whose id exceeds the stored one, not the
                // largest: with stored id 10 and ids [12, 15], push 12 is cached.
                if (id > lastPushId) {
                    // Qualified with the class name because the local lastPushId shadows the
                    // static field.
                    MaterialPushCache.lastPushId = id;
                    MaterialPushCache.scheme = sucaiPush.scheme;
                    MaterialPushCache.iconUrl = sucaiPush.iconUrl;
                    MaterialPushCache.buttonName = sucaiPush.buttonName;
                    MaterialPushCache.imageWidth = sucaiPush.imageWidth;
                    MaterialPushCache.imageHeight = sucaiPush.imageHeight;
                    return;
                }
            }
        }
    }

    /**
     * 判断素材推送的缓存中是否已经存在 iconUrl
     */
    public static boolean hasIconUrl() {
        return !TextUtils.isEmpty(iconUrl);
    }
}
