/*
 * Holds process-wide static state used to tell whether an Activity's onResume or onStop came from
 * a hot start. recordHotStartup sets a resume flag and a stop flag, and setActivityName records
 * which Activity they apply to. Each isHotStartupCaused check returns true once for that Activity
 * and then clears only its own flag. launchType is a separate value that AdAnalytics reads when it
 * stamps each report entity.
 */
package com.renvozo.business.ads.core.data;

import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 热启动记录Manager
 */
public final class HotStartupManager {

    private static String activityName;
    /**
     * Starts at 1 and keeps that value until setLaunchType is called; report entities copy
     * whatever value is current when they are built.
     */
    private static int launchType = 1;
    private static boolean hotStartupCausedStop = false;
    private static boolean hotStartupCausedResume = false;

    public static int getLaunchType() {
        return launchType;
    }

    public static void setLaunchType(int launchType) {
        HotStartupManager.launchType = launchType;
    }

    /**
     * 记录用于热启动判断的Activity
     *
     * @param activityName 记录的Activity名称
     */
    public static void setActivityName(String activityName) {
        HotStartupManager.activityName = activityName;
    }

    /**
     * 记录是否热启动，同时设置onResume和onStop的热启动标记
     *
     * @param hotStartup 是否热启动
     */
    public static void recordHotStartup(boolean hotStartup) {
        if (AdDataManager.isDebug()) {
            LogUtils.i("MtbDataManager", "recordHotStartup isHotStartup : " + hotStartup);
        }
        // Both flags get the same value, so one hot start can be consumed once by the resume check
        // and, separately, once by the stop check.
        HotStartupManager.setHotStartupCausedResume(hotStartup);
        HotStartupManager.setHotStartupCausedStop(hotStartup);
    }

    /**
     * 设置是否由于热启动导致onResume
     *
     * @param hotStartupCausedResume 是否由于热启动导致onResume
     */
    public static void setHotStartupCausedResume(boolean hotStartupCausedResume) {
        HotStartupManager.hotStartupCausedResume = hotStartupCausedResume;
    }

    /**
     * 判断传入的Activity的onResume是否由于热启动导致，命中后清除标记
     *
     * @param activityName 需要判断的Activity
     * @return true，热启动导致；false，其他
     */
    public static boolean isHotStartupCausedResume(String activityName) {
        // Returns true only when the resume flag is set and the name equals the recorded one, then
        // clears the flag. After recordHotStartup(true) and setActivityName("Main"), the first
        // isHotStartupCausedResume("Main") returns true and the next returns false. A non-matching
        // name leaves the flag set for a later match, and a null argument throws because equals is
        // called on it.
        boolean isHotStartupCausedResume = false;
        //打印下当前的Activity的判断情况
        if (AdDataManager.isDebug()) {
            LogUtils.d("MtbDataManager", "isHotStartupCausedResume "
                    + "\n传入的Activity : " + activityName
                    + "\n记录的Activity : " + HotStartupManager.activityName
                    + "\nisHotStartupCausedResume : " + HotStartupManager.hotStartupCausedResume);
        }
        //在流程匹配成功，以及传入的Activity名称是当前Activity的情况下，最多只会走一次
        if (HotStartupManager.hotStartupCausedResume && activityName.equals(HotStartupManager.activityName)) {
            //走过一次判断后，设为false
            HotStartupManager.hotStartupCausedResume = false;
            isHotStartupCausedResume = true;
            if (AdDataManager.isDebug()) {
                LogUtils.i("MtbDataManager", "isHotStartupCausedResume "
                        + "走过判断方法，设置 isHotStartupCausedResume = false");
            }
        }
        return isHotStartupCausedResume;
    }

    /**
     * 设置是否由于热启动导致onStop
     */
    private static void setHotStartupCausedStop(boolean hotStartupCausedStop) {
        // Private, so the stop flag is set only through recordHotStartup and cleared only by the
        // stop check.
        HotStartupManager.hotStartupCausedStop = hotStartupCausedStop;
    }

    /**
     * 判断传入的Activity的onStop是否由于热启动导致，命中后清除标记
     *
     * @param activityName 需要判断的Activity
     * @return true，热启动导致；false，其他
     */
    public static boolean isHotStartupCausedStop(String activityName) {
        // Same consume-once rule as the resume check, but on its own flag, so clearing one leaves
        // the other untouched.
        boolean isHotStartupCausedStop = false;
        //打印下当前的Activity的判断情况
        if (AdDataManager.isDebug()) {
            LogUtils.d("MtbDataManager", "isHotStartupCausedStop "
                    + "\n传入的Activity : " + activityName
                    + "\n记录的Activity : " + HotStartupManager.activityName
                    + "\nisHotStartupCausedStop : " + HotStartupManager.hotStartupCausedStop);
        }
        //在流程匹配成功，以及传入的Activity名称是当前Activity的情况下，最多只会走一次
        if (HotStartupManager.hotStartupCausedStop && activityName.equals(HotStartupManager.activityName)) {
            //走过一次判断后，设为false
            HotStartupManager.hotStartupCausedStop = false;
            isHotStartupCausedStop = true;
            if (AdDataManager.isDebug()) {
                LogUtils.i("MtbDataManager", "isHotStartupCausedStop "
                        + "走过判断方法，设置 isHotStartupCausedStop = false");
            }
        }
        return isHotStartupCausedStop;
    }
}
