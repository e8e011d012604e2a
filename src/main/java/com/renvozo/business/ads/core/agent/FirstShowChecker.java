/*
 * Tracks whether an ad position has had its first showing of the day, by keeping daily records per
 * position and date in AdDailyDBManager. isFirstShow reports true until markFirstShow has stored a
 * record for that pair. getFirstShowAdIndexInfo looks, among the index entries stored for a
 * position and date, for the one flagged as the daily first-show ad. All methods are static and
 * keep no state of their own outside the database.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.AdDailyDBManager;
import com.renvozo.business.ads.core.data.AdIndexInfoDBManager;
import com.renvozo.business.ads.core.data.bean.AdDailyDB;
import com.renvozo.business.ads.core.data.bean.AdIndexInfoDB;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.List;

/**
 * 头次上屏辅助类
 */
public class FirstShowChecker {
    private static final boolean debugEnabled = LogUtils.DEBUG;
    private static final String TAG = "FirstShowChecker";

    /**
     * 判断某个广告位当天是否展示过
     *
     * @param positionId 广告位Id
     * @param date       查询的日期
     * @return true 没有头次展示，false 已经头次展示
     */
    public static boolean isFirstShow(int positionId, String date) {
        AdDailyDB adDaily = AdDailyDBManager.getAdDailyByPositionDate(positionId, date);
        if (debugEnabled) {
            LogUtils.d(TAG, "isFirstShow positionId :" + positionId + "已经展示过 === " + (adDaily != null));
        }
        // Only whether a record exists matters; its contents are not read.
        if (adDaily == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 记录当天某个广告位已经展示
     *
     * @param positionId 广告位Id
     * @param date       日期
     */
    public static void markFirstShow(int positionId, String date) {
        // Dashes are removed from the date before storage, as they are for the lookup in
        // isFirstShow, so either form of the date finds the record.
        final String dateWithoutDashes = AdDBManager.stripDashes(date);
        // A fresh record is built and inserted on every call; no check for an existing record is
        // made here.
        final AdDailyDB adDaily = new AdDailyDB();
        adDaily.setPositionId(positionId);
        adDaily.setDate(dateWithoutDashes);
        AdDailyDBManager.insertAdDaily(adDaily);
    }

    /**
     * 获取当前广告位上的广告，是否有头次上屏的商品
     */
    public static AdIndexInfoDB getFirstShowAdIndexInfo(int positionId, final String date) {
        if (debugEnabled) {
            LogUtils.d(TAG, "getFirstShowAdIndexInfoFromDb positionId = " + positionId + " date=" + date);
        }
        List<AdIndexInfoDB> adIndexInfoList = AdIndexInfoDBManager.getAdIndexInfoByPositionAndDate(positionId, date);
        if (!CollectionUtils.isEmptyList(adIndexInfoList)) {
            for (AdIndexInfoDB adIndexInfo : adIndexInfoList) {
                // The first entry in list order with isDailyAd equal to 1 wins and later flagged
                // entries are ignored. A null or empty list falls straight through to the null
                // return.
                if (adIndexInfo.getIsDailyAd() == 1) {
                    if (debugEnabled) {
                        LogUtils.d(TAG, "getFirstShowAdIndexInfoFromDb adIndexInfo.toString " + adIndexInfo.toString());
                    }
                    return adIndexInfo;
                }
            }
        }
        if (debugEnabled) {
            LogUtils.d(TAG, "getFirstShowAdIndexInfoFromDb 没有找到首次展示的信息");
        }
        return null;
    }
}
