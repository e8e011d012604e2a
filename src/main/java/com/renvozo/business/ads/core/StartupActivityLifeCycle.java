/*
 * Classifies each arrival of the app in the foreground as a cold or hot start from the activity
 * lifecycle, and drives the startup ad flow from that. get builds an instance and init registers
 * the inner LifecycleCallbacks, which share the outer fields. activityCount counts started minus
 * stopped activities, isCallbackStop records that a stop has happened, and isColdStartup with
 * isPassColdStartup mark the first creation. onActivityStarted tests for a hot start before
 * counting, onActivityStopped marks the background time when the count reaches zero, and
 * onActivityDestroyed at zero resets the state outside configuration changes, so the next creation
 * counts as cold.
 */
package com.renvozo.business.ads.core;

import com.renvozo.business.ads.core.data.StartupPageIdHelper;
import com.renvozo.business.ads.core.data.HotStartupManager;
import com.renvozo.business.ads.core.data.ElapsedTimer;
import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.ImpressionLogger;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.common.entities.bigdata.PVEntity;
import com.renvozo.business.ads.core.activity.AdActivity;
import com.renvozo.business.ads.core.agent.PrefetchCache;
import com.renvozo.business.ads.core.data.report.AdDataReporter;
import com.renvozo.business.ads.core.data.watchdog.SettingsRequestWatchDog;
import com.renvozo.business.ads.core.data.watchdog.StartupWatchDog;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.ShareDialog2;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 管理开屏广告的生命周期与流程控制
 *
 */
public final class StartupActivityLifeCycle implements Serializable {
    private static final String TAG = "StartupActivityLifeCycle";

    private static final boolean DEBUG = LogUtils.isEnabled;

    private static final long serialVersionUID = -2070802545167109596L;

    /**
     * 应用标记是否 第一次冷启动的标识
     */
    private boolean isColdStartup = true;
    /**
     * Started minus stopped activities; zero means nothing is visible. Example: A starts (1), B
     * starts (2), A stops (1), B stops (0, app in background).
     */
    private int activityCount = 0;
    /**
     * 是否已调过onStop
     */
    private boolean isCallbackStop;

    /**
     * Only checked for emptiness: when empty, onActivityPaused leaves the startup-showing flag
     * untouched.
     */
    private final String mDefJumpClassName;

    /**
     * Prefix used by isFromSameApp to match process names.
     */
    private String mPkgName;

    private final Application mContext;

    private ActivityManager mActivityManager;

    /**
     * Set on the cold creation and cleared by the first start that is not hot, so the startup page
     * view and preload run at most once per cold start.
     */
    private boolean isPassColdStartup;

    /**
     * Null until init; passed to tryShowAds on a hot start.
     */
    private StartupWatchDog.ShownListener shownListener;

    private StartupActivityLifeCycle(Application context, String defJumpClassName) {
        this.mContext = context;
        this.mDefJumpClassName = defJumpClassName;
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mPkgName = context.getPackageName();
    }

    /**
     * Creates a new instance on every call, so each instance initialised with init keeps its own
     * counters.
     */
    public static StartupActivityLifeCycle get(Application context, String startupJumpActClass) {
        return new StartupActivityLifeCycle(context, startupJumpActClass);
    }

    /**
     * Reads Activity's private mReferrer field by reflection. Any exception is logged and yields
     * "", and a null field yields null; onActivityStarted treats both as empty.
     */
    private String getReferrerPackageName(Activity activity) {
        String pkgName = "";
        Class<?> activityClass;
        try {
            activityClass = Class.forName("android.app.Activity");
            Field refer = activityClass.getDeclaredField("mReferrer");
            refer.setAccessible(true);
            pkgName = (String) refer.get(activity);

        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return pkgName;
    }

    @SuppressWarnings("deprecation")
    private boolean isFromSameApp() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (DEBUG) {
            LogUtils.info(TAG, "isFromSameApp start. appProcesses : " + appProcesses);
        }
        if (appProcesses == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess == null) {
                continue;
            }
            if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            if (appProcess.processName.startsWith(mPkgName)) {
                if (DEBUG) {
                    LogUtils.debug(TAG, " isFromSameApp appProcess.processName = [" + appProcess.processName + "], mPkgName = [" + mPkgName + "]");
                }
                if (appProcess.processName.length() > mPkgName.length()) {
                    if (DEBUG) {
                        LogUtils.info(TAG, "isFromSameApp return true. appProcess.processName : " + appProcess.processName);
                    }
                    return true;
                }
                return true;
            }
        }

        if (DEBUG) {
            LogUtils.info(TAG, "isFromSameApp return false. end.");
        }
        return false;
    }

    /**
     * 判断是否是同一个应用的两个activity
     *
     * @param referrerPackageName 上一个Activity的包名
     * @param usingPackageName    当前Activity的包名
     * @return true: 是, false: 否
     */
    private boolean isSameApp(String referrerPackageName, String usingPackageName) {
        if (DEBUG) {
            LogUtils.debug(TAG, "isSameApp() called with: referrerPackageName = [" + referrerPackageName + "], usingPackageName = [" + usingPackageName + "]");
        }
        // Case-insensitive, so "Com.Example" matches "com.example"; usingPackageName must not be
        // null or this throws NullPointerException.
        return usingPackageName.equalsIgnoreCase(referrerPackageName);
    }

    private void logStartUpPv() {
        if (DEBUG) {
            LogUtils.info(TAG, "logStartUpPv");
        }
        // The launch type is looked up through the same "startup_page_id" key that is sent as the
        // page id.
        int launchType = StartupPageIdHelper.getPageIdByKey("startup_page_id");
        PVEntity pvEntity = new PVEntity();
        pvEntity.page_type = "1";
        pvEntity.page_id = "startup_page_id";
        pvEntity.launch_type = launchType;
        AdDataReporter.report(pvEntity);
    }

    /**
     * Does nothing when the application is null. Each call registers another callback object that
     * updates the same counters, so one call per instance keeps activityCount correct.
     */
    public void init(StartupWatchDog.ShownListener shownListener) {
        if (DEBUG) {
            LogUtils.info(TAG, "init");
        }
        if (mContext == null) {
            return;
        }
        this.shownListener = shownListener;
        LifecycleCallbacks lifecycle = new LifecycleCallbacks();
        mContext.registerActivityLifecycleCallbacks(lifecycle);
    }

    /**
     * 监听Activity生命周期，判断冷启动与热启动
     */
    private final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Only the first creation after construction or after a full reset enters the block. It
         * records launch type 1, logs the launch with -1 because no background time exists yet,
         * and starts the active-time watch.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            if (DEBUG) {
                LogUtils.info(TAG, "StartupLifecycle onActivityCreated");
            }
            // 标记冷启动标记，冷启动标记只经过此处变false
            if (StartupActivityLifeCycle.this.isColdStartup) {
                StartupActivityLifeCycle.this.isPassColdStartup = true;
                StartupActivityLifeCycle.this.isColdStartup = false;
                HotStartupManager.setLaunchType(1);
                ImpressionLogger.logLaunch(1, -1d);
                SettingsManager.getSettingsCache().startWatchActive();
                if (DEBUG) {
                    LogUtils.info(TAG, "cold startup");
                }
            }
        }

        // 所有页面都回退完之后重置状态
        @Override
        public void onActivityDestroyed(Activity activity) {
            // The reset runs only when no activity is started, so a destroy while others remain
            // visible keeps the state. The next create then counts as a cold start again, unless
            // the destroy comes from a configuration change, which keeps the state.
            if (StartupActivityLifeCycle.this.activityCount == 0) {
                // Clearing the stop flag keeps the next start from passing as hot, even though the
                // count is zero.
                StartupActivityLifeCycle.this.isCallbackStop = false;
                if (activity.isChangingConfigurations()) {
                    // A configuration change at zero restarts the active-time watch and returns
                    // before the cold flag and caches are reset.
                    SettingsManager.getSettingsCache().startWatchActive();
                    return;
                }
                // With isColdStartup true again, the next onActivityCreated runs the cold-start
                // block. The following calls clear the watchdog state, the background timer, the
                // active-time watch, the preload success flag and the prefetch cache.
                StartupActivityLifeCycle.this.isColdStartup = true;
                StartupWatchDog.getInstance().resetState();
                ElapsedTimer.clearStartTime();
                SettingsManager.getSettingsCache().clearWatchActive();
                StartupAdClient.getInstance().setPreloadFetchSuccess(false);
                PrefetchCache.clearAllCache();
                if (DEBUG) {
                    LogUtils.info(TAG, "onActivityDestroyed exit!");
                }
            }
        }

        /**
         * 设置了跳转类时，开屏Activity暂停后更新全局状态
         */
        @Override
        public void onActivityPaused(Activity activity) {
            if (DEBUG) {
                LogUtils.info(TAG, "StartupLifecycle onActivityPaused");
            }
            if (TextUtils.isEmpty(mDefJumpClassName)) {
                return;
            }

            // Only an AdActivity pausing clears the startup-showing flag; other activities leave
            // it as is.
            if (activity instanceof AdActivity) {
                AdsGlobalConfig.setStartupActivityShowing(false);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity outState, Bundle savedInstanceState) {

        }

        /**
         * The hot-start test reads activityCount before the increment below, so it sees zero only
         * when the app was in the background.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            if (DEBUG) {
                LogUtils.info(TAG, "StartupLifecycle onActivityStarted，param list, 参数列表： \n" +
                        "activityCount : " + activityCount + "\n" +
                        "isCallbackStop : " + isCallbackStop + "\n" +
                        "isPassColdStartup : " + isPassColdStartup + "\n" +
                        "isEnableHotStartup : " + StartupAdClient.getInstance().isHotStartupOpened() + "\n" +
                        "isFirstInstallOrUpdateStartup : " + StartupAdClient.getInstance().isSupplyQuantity());
            }

            // 判断是否是热启动
            String referrerPackageName = getReferrerPackageName(activity);

            if (DEBUG) {
                LogUtils.debug(TAG, "referrerPackageName = [" + referrerPackageName + "]\npackageName : " + activity.getPackageName());
            }
            // A hot start needs no started activity, a stop seen since the last reset, and a
            // referrer that is empty or the same package. Example: returning from the home screen
            // gives count 0, isCallbackStop true and referrer "", so it is hot. The first launch
            // has isCallbackStop false, so it is not. A start with count 0 and a referrer of
            // "com.other.app" is not hot either.
            boolean isHotStartUp =
                    (StartupActivityLifeCycle.this.activityCount == 0)
                            && (StartupActivityLifeCycle.this.isCallbackStop)
                            && (TextUtils.isEmpty(referrerPackageName)
                            || isSameApp(referrerPackageName, activity.getPackageName()));

            // 热启动处理
            if (isHotStartUp) {
                if (DEBUG) {
                    LogUtils.info(TAG, "hot startup");
                }
                // Launch type 2 is set for every hot start; only showing the ad depends on the
                // hot-start switch.
                HotStartupManager.setLaunchType(2);
                if (StartupAdClient.getInstance().isHotStartupOpened()) {
                    if (DEBUG) {
                        LogUtils.info(TAG, "hot startup isEnableHotStartup");
                    }
                    StartupWatchDog.getInstance().tryShowAds(activity, StartupActivityLifeCycle.this.shownListener);
                }

                // Time since markStartTime in onActivityStopped, when the count last fell to zero;
                // it is logged with the type-2 launch.
                long backgroundDuration = ElapsedTimer.getElapsedTime();
                if (DEBUG) {
                    LogUtils.info(TAG, "hot startup backgroundDuration : " + backgroundDuration);
                }
                SettingsRequestWatchDog settingsRequestCache = SettingsManager.getSettingsCache();
                settingsRequestCache.watchHome();
                settingsRequestCache.startWatchActive();// 重新开启一次计时
                ImpressionLogger.logLaunch(2, backgroundDuration);
            } else {
                // A non-hot start consumes isPassColdStartup even when isSupplyQuantity skips the
                // page view and preload.
                if (StartupActivityLifeCycle.this.isPassColdStartup) {
                    // 标记为已经经过第一次冷启和热启动的判定
                    if (!StartupAdClient.getInstance().isSupplyQuantity()) {
                        StartupActivityLifeCycle.this.logStartUpPv();
                        StartupAdClient.getInstance().preloadAdStartup();
                    }

                    StartupActivityLifeCycle.this.isPassColdStartup = false;  //标记经过了一次冷启动的判定
                }
            }

            if (DEBUG) {
                LogUtils.debug(TAG, "onActivityStarted pre ++ activityCount = " + activityCount);
            }
            StartupActivityLifeCycle.this.activityCount++;
            if (DEBUG) {
                LogUtils.debug(TAG, "onActivityStarted after ++ activityCount = " + activityCount);
            }
            if (DEBUG) {
                LogUtils.info(TAG, "StartupLifecycle onActivityStarted" +
                        " activityCount : " + StartupActivityLifeCycle.this.activityCount + "\n" +
                        "isCallbackStop : " + StartupActivityLifeCycle.this.isCallbackStop + "\n" +
                        "activity : " + activity.getClass().getSimpleName());
            }
            if (DEBUG) {
                LogUtils.debug(TAG, "onActivityStarted, END");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Stays true until onActivityDestroyed at zero clears it, so after the first stop
            // every later start at zero can be hot.
            StartupActivityLifeCycle.this.isCallbackStop = true;
            if (DEBUG) {
                LogUtils.debug(TAG, "onActivityStopped pre -- activityCount = " + activityCount);
            }
            StartupActivityLifeCycle.this.activityCount--;
            if (DEBUG) {
                LogUtils.debug(TAG, "onActivityStopped after -- activityCount = " + activityCount);
            }
            String activeName = activity.getClass().getSimpleName();
            if (DEBUG) {
                LogUtils.info(TAG, "StartupLifecycle onActivityStopped" +
                        " activityCount : " + StartupActivityLifeCycle.this.activityCount + "\n" +
                        "isCallbackStop : " + StartupActivityLifeCycle.this.isCallbackStop + "\n" +
                        "activity : " + activeName);
            }
            // Zero after the decrement means the app went to the background. The last non-ad
            // activity name is recorded, the background timer is marked for the next hot start,
            // and the active-time watch stops.
            if (StartupActivityLifeCycle.this.activityCount == 0) {
                // 应用退到后台
                if (DEBUG) {
                    LogUtils.info(TAG, "StartupLifecycle onActivityStopped Back to the background");
                }
                /*非开屏Activity记录名称*/
                if (!(activity instanceof AdActivity)) {
                    if (DEBUG) {
                        LogUtils.info(TAG, "StartupLifecycle onActivityStopped 不是开屏Activity，设置name : " + activeName);
                    }
                    HotStartupManager.setActivityName(activeName);
                }
                //recordLastBackTime
                ElapsedTimer.markStartTime();
                if (!(activity instanceof AdActivity)) {
                    if (DEBUG) {
                        LogUtils.info(TAG, "StartupLifecycle onActivityStopped recordLastBackTime 不是开屏Activity，设置name : " + activeName);
                    }
                    HotStartupManager.setActivityName(activeName);
                }
                //停止活跃时间计时
                SettingsManager.getSettingsCache().clearWatchActive();
            }

            // Runs on every stop, whatever the count: a ShareDialog2 stored as a decor-view tag is
            // dismissed if it is showing, and any other tag value is ignored.
            Object obj = activity.getWindow().getDecorView().getTag(R.id.tag_mtb_mei_tu_ad_share_dialog);
            if (obj != null) {
                if (obj instanceof ShareDialog2) {
                    if (((ShareDialog2) obj).isShowing()) {
                        if (DEBUG) {
                            LogUtils.info(TAG, "share dialog is showing dismiss");
                        }

                        ((ShareDialog2) obj).dismiss();
                    }
                }
            }
        }
    }
}
