/*
 * Stores operation ads per feature in shared preferences and decides which one may be shown.
 * saveOperateAds splits a server list by pushType 1 to 6 across six JSON keys, each holding a
 * serialized OperateAdWrapper. getFirstEligibleAd reads one key back and returns the first ad that
 * passes isAdEligible, which checks a last-shown id for the ad's type, a JSON de-duplication list
 * and a non-empty url. The 1 to 6 mapping is repeated in clearOperateAds, saveOperateAds,
 * getAdsForType and isAdEligible, so a new type must be added to each of them. A separate
 * timestamp throttles the home dialog.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.codingUtil.JsonDeduplicator;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.meitupic.framework.push.PushManager;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.bean.OperateAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 运营
 * 此类负责功能运营类广告的展现时机与读写控制
 *
 * @see OperateAd
 */
public class OperateAdCache {

    //------------------------------------ 操作部分 ------------------------------------

    /**
     * 创建或获取 json 串
     *
     * @param spKey SharedPreferences 的 Key
     * @return spKey 对应的 json 串
     */
    @NonNull
    private static String getOrCreateJson(@NonNull String spKey) {
        String tableName = PushManager.getTableName();

        String json = SharedPreferencesUtils.getString(tableName, spKey, null);
        // A null or empty entry is replaced by an empty wrapper and written back, so callers get
        // parsable JSON and later reads find the key filled.
        if (TextUtils.isEmpty(json)) {
            json = GsonProvider.getGson().toJson(new OperateAdWrapper());
            SharedPreferencesUtils.putString(tableName, spKey, json);
        }
        return json;
    }

    /**
     * 首页弹窗展现，记录弹窗展现的时间
     */
    public static void recordHomeDialogShown() {
        // With interval control off, no time is recorded, so turning it on later compares against
        // an older time or the default of 0.
        if (!AppSettings.isHomeDialogIntervalEnabled()) {
            return;
        }
        // Milliseconds since the epoch, read back by isHomeDialogDue.
        SharedPreferencesUtils.putLong(PushManager.getTableName(), "HOME_DIALOG_SHOW_TIME", System.currentTimeMillis());
    }

    /**
     * Clears the stored list for one feature by writing null; the next getAdsForType call
     * recreates an empty list. Module values outside 1 to 6 change nothing.
     */
    public static void clearOperateAds(int module) {
        String tableName = PushManager.getTableName();

        // module 与 OperateAd.pushType 取值一致
        switch (module) {
            case 1:
                SharedPreferencesUtils.putString(tableName, "sp_key_meihua_json", null);
                break;
            case 2:
                SharedPreferencesUtils.putString(tableName, "sp_key_meirong_json", null);
                break;
            case 3:
                SharedPreferencesUtils.putString(tableName, "sp_key_save_and_share_json", null);
                break;
            case 4:
                SharedPreferencesUtils.putString(tableName, "sp_key_tool_home_page_json", null);
                break;
            case 5:
                SharedPreferencesUtils.putString(tableName, "sp_key_camera_json", null);
                break;
            case 6:
                SharedPreferencesUtils.putString(tableName, "sp_key_community_json", null);
                break;
            default:
                break;
        }
    }

    private static void saveAdList(@NonNull String spKey, @NonNull List<OperateAd> ads) {
        String tableName = PushManager.getTableName();
        // Even an empty list is written as a wrapper, so after saveOperateAds with a non-null list
        // no key is left null.
        OperateAdWrapper wrapper = new OperateAdWrapper();
        wrapper.ads = ads;
        SharedPreferencesUtils.putString(tableName, spKey, GsonProvider.getGson().toJson(wrapper));
    }

    /**
     * 保存各个功能的列表
     */
    public static void saveOperateAds(@Nullable List<OperateAd> ads) {
        // Clearing first means a null argument leaves every feature empty rather than keeping the
        // previous lists.
        clearAllAds();

        if (ads != null) {
            List<OperateAd> meihuaAds = new ArrayList<>();
            List<OperateAd> meirongAds = new ArrayList<>();
            List<OperateAd> saveAndShareAds = new ArrayList<>();
            List<OperateAd> toolHomePageAds = new ArrayList<>();
            List<OperateAd> cameraAds = new ArrayList<>();
            List<OperateAd> communityAds = new ArrayList<>();
            for (OperateAd ad : ads) {
                // Ads with a pushType outside 1 to 6 are dropped and never stored.
                switch (ad.pushType) {
                    case 1:
                        meihuaAds.add(ad);
                        break;
                    case 2:
                        meirongAds.add(ad);
                        break;
                    case 3:
                        saveAndShareAds.add(ad);
                        break;
                    case 4:
                        toolHomePageAds.add(ad);
                        break;
                    case 5:
                        cameraAds.add(ad);
                        break;
                    case 6:
                        communityAds.add(ad);
                        break;
                    default:
                        break;
                }
            }
            // All six keys are rewritten, so a feature absent from the new list ends up with an
            // empty list.
            saveAdList("sp_key_meihua_json", meihuaAds);
            saveAdList("sp_key_meirong_json", meirongAds);
            saveAdList("sp_key_save_and_share_json", saveAndShareAds);
            saveAdList("sp_key_tool_home_page_json", toolHomePageAds);
            saveAdList("sp_key_camera_json", cameraAds);
            saveAdList("sp_key_community_json", communityAds);
        }
    }

    //------------------------------------ 逻辑部分 ------------------------------------

    /**
     * 运营广告{@link OperateAd}合法性判定<br>
     * 判断是否展现过；防守代码
     *
     * @param ad 待判定的广告
     * @return true —— 是合法的广告
     */
    private static boolean isAdEligible(@Nullable OperateAd ad) {
        // Null entries are rejected before any preference lookup.
        if (ad == null) {
            return false;
        }

        String tableName = PushManager.getTableName();
        int lastId;
        String listKey;
        switch (ad.pushType) {
            case 1:
                listKey = "sp_key_meihua_shown_ids_json";
                lastId = SharedPreferencesUtils.getInt(tableName, "KEY_LAST_MEIHUA_OPERATE_AD");
                // An ad is rejected when its id is not above the last id recorded for its type: a
                // last id of 20 rejects ids up to 20 and lets 21 through.
                if (ad.id <= lastId) {
                    return false;
                }
                break;
            case 2:
                listKey = "sp_key_meirong_shown_ids_json";
                lastId = SharedPreferencesUtils.getInt(tableName, "KEY_LAST_MEIRONG_OPERATE_AD");
                if (ad.id <= lastId) {
                    return false;
                }
                break;
            case 3:
                listKey = "sp_key_save_and_share_shown_ids_json";
                lastId = SharedPreferencesUtils.getInt(tableName, "KEY_LAST_SAVE_AND_SHARE_OPERATE_AD");
                if (ad.id <= lastId) {
                    return false;
                }
                break;
            case 4:
                listKey = "sp_key_tool_home_page_shown_ids_json";
                lastId = SharedPreferencesUtils.getInt(tableName, "KEY_LAST_HOME_PAGE_OPERATE_AD");
                if (ad.id <= lastId) {
                    return false;
                }
                break;
            case 5:
                listKey = "sp_key_camera_shown_ids_json";
                lastId = SharedPreferencesUtils.getInt(tableName, "KEY_LAST_CAMERA_OPERATE_AD");
                if (ad.id <= lastId) {
                    return false;
                }
                break;
            case 6:
                listKey = "sp_key_community_shown_ids_json";
                lastId = SharedPreferencesUtils.getInt(tableName, "KEY_LAST_COMMUNITY_OPERATE_AD");
                if (ad.id <= lastId) {
                    return false;
                }
                break;
            default://未知类型使用美化的已展现列表
                // Unknown types skip the id comparison and are checked only against the meihua
                // shown-ids list and the url.
                listKey = "sp_key_meihua_shown_ids_json";
                break;
        }

        //做json串去重
        JsonDeduplicator checker = new JsonDeduplicator(listKey, String.valueOf(ad.id));
        // Rejected when the de-duplicator reports the id string as not unique under the type's
        // shown-ids key; the id comparison above runs first, so this check sees only ids newer
        // than the last one.
        if (!checker.isUnique()) {
            return false;
        }

        //最后的防守代码
        if (TextUtils.isEmpty(ad.url)) {
            // Checked last, so an ad without a url still passes through the earlier checks; it is
            // logged rather than skipped silently.
            Debug.d("OperateAdHelper", "运营弹窗链接为空");
            return false;
        }

        return true;
    }

    /**
     * 判断首页弹窗是否可以展现
     *
     * @return true —— 未启用间隔控制，或距离上次弹窗时间超过指定的间隔（分钟）
     */
    public static boolean isHomeDialogDue() {
        // With interval control off, the dialog is always due.
        if (!AppSettings.isHomeDialogIntervalEnabled()) {
            return true;
        }
        // A missing timestamp reads as 0, so the first check after nothing was recorded is due.
        long lastShownTime = SharedPreferencesUtils.getLong(PushManager.getTableName(), "HOME_DIALOG_SHOW_TIME", 0L);
        // Falls back to 60 minutes when no interval is configured.
        long deltaInterval = AppSettings.isDialogIntervalConfigured() ? AppSettings.getDialogIntervalMinutes() : 60;
        // The interval is converted to milliseconds: 30 minutes gives 1000 * 60 * 30 = 1,800,000,
        // so a dialog shown at time T is due only once more than that has elapsed. Because
        // deltaInterval is a long, the product is computed in long arithmetic.
        return (System.currentTimeMillis() - lastShownTime) > 1000 * 60 * deltaInterval;
    }

    /**
     * 获取查找列表中第一条满足展示的{@link OperateAd}
     *
     * @param module 查询类型
     * @return 找到的合法广告，没有合法广告返回null
     */
    @Nullable
    public static OperateAd getFirstEligibleAd(int module) {
        // Ads are tried in their stored order, which is the order they had in the list passed to
        // saveOperateAds.
        List<OperateAd> list = getAdsForType(module);
        for (OperateAd ad : list) {
            if (isAdEligible(ad)) {
                return ad;
            }
        }
        return null;
    }

    /**
     * 获取一段{@link OperateAd}列表
     *
     * @param module 查询类型
     */
    @NonNull
    private static List<OperateAd> getAdsForType(int module) {
        String spKey;
        switch (module) {
            case 1:
                spKey = "sp_key_meihua_json";
                break;
            case 2:
                spKey = "sp_key_meirong_json";
                break;
            case 3:
                spKey = "sp_key_save_and_share_json";
                break;
            case 4:
                spKey = "sp_key_tool_home_page_json";
                break;
            case 5:
                spKey = "sp_key_camera_json";
                break;
            case 6:
                spKey = "sp_key_community_json";
                break;
            default:
                // Unknown modules read the meihua list, matching the fallback in isAdEligible.
                spKey = "sp_key_meihua_json";
                break;
        }

        // Going through getOrCreateJson means a missing key yields an empty wrapper instead of
        // nothing to parse.
        String json = getOrCreateJson(spKey);
        return GsonProvider.getGson().fromJson(json, OperateAdWrapper.class).ads;
    }

    /**
     * 清空缓存的广告
     */
    private static void clearAllAds() {
        // Writing null empties each key; getOrCreateJson treats a null or empty stored value as
        // missing and recreates an empty list.
        String tableName = PushManager.getTableName();
        SharedPreferencesUtils.putString(tableName, "sp_key_meihua_json", null);
        SharedPreferencesUtils.putString(tableName, "sp_key_meirong_json", null);
        SharedPreferencesUtils.putString(tableName, "sp_key_save_and_share_json", null);
        SharedPreferencesUtils.putString(tableName, "sp_key_tool_home_page_json", null);
        SharedPreferencesUtils.putString(tableName, "sp_key_camera_json", null);
        SharedPreferencesUtils.putString(tableName, "sp_key_community_json", null);
    }

}
