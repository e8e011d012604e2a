/*
 * Keeps one AdSchedule per ad position in two layers: an in-memory SparseArray and a
 * DefaultPreference string stored under a per-position key. Writes go to both layers. Reads try
 * memory first, then fall back to the stored string and cache what they read. Each method that
 * touches the map takes the class lock, and updateSchedule builds a schedule from a load response
 * before passing it to put.
 */
package com.renvozo.business.ads.core.agent;

import android.util.SparseArray;

import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.DefaultPreference;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 单独缓存 AdsSchedule ，{@link AdSchedule}
 * 首先从缓存取，缓存取不到，再从 sp 取
 *
 * @see AdSchedule
 */
public class AdScheduleCache {
    private static final boolean DEBUG = LogUtils.DEBUG;
    /**
     * Read and changed only while holding the AdScheduleCache class lock.
     */
    private static SparseArray<AdSchedule> schedules = new SparseArray<>();

    public static void delete(int positionId) {
        synchronized (AdScheduleCache.class) {
            if (DEBUG) {
                LogUtils.d("AdsScheduleCache", "delete put positionId = " + positionId);
            }
            schedules.delete(positionId);
            // Both layers are cleared, but the stored string is overwritten rather than removed,
            // so a later get reads this value back through AdSchedule.toAdSchedule.
            DefaultPreference.putDefaultString(scheduleKey(positionId), "");
        }
    }

    public static void put(int positionId, AdSchedule adSchedule) {
        synchronized (AdScheduleCache.class) {
            // A null schedule is ignored, so the cached and stored schedule for this position
            // stays as it was.
            if (null == adSchedule) {
                if (DEBUG) {
                    LogUtils.d("AdsScheduleCache", "save ad schedule is null. positionId = " + positionId);
                }
                return;
            }
            if (DEBUG) {
                LogUtils.d("AdsScheduleCache", "ScheduleCache put positionId = " + positionId + " adSchedule = " + adSchedule);
            }
            schedules.put(positionId, adSchedule);
            persistSchedule(adSchedule);
        }
    }

    public static void updateSchedule(int positionId, LoadBean loadBean) {
        if (DEBUG) {
            LogUtils.d("AdsScheduleCache", "updateSchedule positionId = " + positionId + ", ad_sale_type = " + loadBean.ad_sale_type);
        }
        AdSchedule adSchedule = null;
        // Sale type 3 is third-party CPM and takes its value from third_cpm_info.priority; every
        // other type takes ad_id. If type 3 arrives without third_cpm_info, adSchedule stays null
        // and put leaves the old schedule untouched.
        if (loadBean.ad_sale_type != 3) { // 非第三方广告
            if (DEBUG) {
                LogUtils.d("AdsScheduleCache", "updateSchedule position : " + positionId + ", ad_id = " + loadBean.ad_id);
            }
            adSchedule = new AdSchedule(positionId, loadBean.ad_sale_type, loadBean.ad_id);
        } else {// 第三方 cpm
            if (DEBUG) {
                LogUtils.d("AdsScheduleCache", "updateSchedule position : " + positionId + ", third_cpm_info = " + loadBean.third_cpm_info);
            }
            if (null != loadBean.third_cpm_info) {// 用第三方 cpm 的优先级初始化 adSchedule
                adSchedule = new AdSchedule(positionId, loadBean.ad_sale_type, loadBean.third_cpm_info.priority);
            }
        }
        put(positionId, adSchedule);
    }

    private static void persistSchedule(AdSchedule adSchedule) {
        if (adSchedule == null) return;
        // The key uses the schedule's own position id, not the id passed to put, so the two must
        // match for memory and storage to agree. The toString form must be one that toAdSchedule
        // can parse back.
        DefaultPreference.putDefaultString(scheduleKey(adSchedule.getPositionId()), adSchedule.toString());
    }

    public static AdSchedule get(int positionId) {
        synchronized (AdScheduleCache.class) {
            if (DEBUG) {
                LogUtils.d("AdsScheduleCache", "AdSchedule.get(), positionId : " + positionId);
            }
            AdSchedule rtn = schedules.get(positionId);
            if (null == rtn) {
                if (DEBUG) {
                    LogUtils.d("AdsScheduleCache", "AdSchedule.get(), adSchedule == null, positionId : " + positionId);
                }
                // On a memory miss the stored value is read and cached, so later calls for the
                // same position skip the preference read.
                rtn = readScheduleFromSp(positionId);
                schedules.put(positionId, rtn);
            }
            return rtn;
        }
    }

    /**
     * 从 sp 获取指定广告位的缓存数据
     */
    private static AdSchedule readScheduleFromSp(int position) {
        return AdSchedule.toAdSchedule(DefaultPreference.getDefaultString(scheduleKey(position), ""));
    }

    private static String scheduleKey(int position) {
        // Position 7 gives the key "sp_ad_schedule7".
        return "sp_ad_schedule" + position;
    }
}
