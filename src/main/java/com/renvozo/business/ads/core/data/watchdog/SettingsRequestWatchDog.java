/*
 * Decides when to fetch settings again through SettingsManager.fetchSettingsOnly. There are three
 * triggers: returning to the home screen (watchHome), a network change after a failed fetch
 * (watchNetwork), and a repeating timer on the main looper (startWatchActive, stopped by
 * clearWatchActive). markOnceSucceed and refreshNetErrorState set the two flags that the watch
 * methods read. hotStartTime and aliveTime are static, so their setters change the thresholds for
 * every instance.
 */
package com.renvozo.business.ads.core.data.watchdog;

import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.ElapsedTimer;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;

import java.util.concurrent.TimeUnit;

/**
 * 配置接口拉取看门狗
 */
public class SettingsRequestWatchDog {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 热启动开屏时间间隔，单位秒
     */
    private static long hotStartTime = TimeUnit.MINUTES.toSeconds(5);

    /**
     * 恢复前台时间间隔，单位秒
     */
    private static long aliveTime = TimeUnit.HOURS.toSeconds(2);

    /**
     * 配置是否拉取成功过
     */
    private volatile boolean onceSucceed;
    /**
     * 上次拉取是否因网络不可用而失败
     */
    private volatile boolean failWithNetError;

    /**
     * Created lazily on the main looper, so the repeating fetch always runs on the main thread.
     */
    private Handler handler;
    /**
     * Built once and reused, so that clearWatchActive can remove it by identity; once it runs, it
     * posts itself again.
     */
    private Runnable activeRunnable;

    /**
     * 标志配置拉取成功
     */
    public void markOnceSucceed() {
        this.onceSucceed = true;
        if (DEBUG) {
            LogUtils.d("SettingsRequestWatchDog", "isOnceSucceed true");
        }
        // Clearing the network-error flag here means a later network change no longer triggers a
        // fetch.
        this.failWithNetError = false;
    }

    /**
     * 设置热启动开屏时间间隔，单位秒
     *
     * @param newHotStartTime 热启动开屏时间间隔，单位秒
     */
    public void setHotStartTime(int newHotStartTime) {
        // The int is widened to long and stored in a static field, so it replaces the 300-second
        // default for all instances.
        hotStartTime = newHotStartTime;
        if (DEBUG) {
            LogUtils.d("SettingsRequestWatchDog", "hot_start_time = [" + newHotStartTime + "]");
        }
    }

    /**
     * 刷新网络错误的状态
     */
    public void refreshNetErrorState() {
        // The flag is true only if the network was unavailable at the moment of this check;
        // watchNetwork reads it later.
        failWithNetError = !NetUtils.isNetworkAvailable();
        if (DEBUG) {
            LogUtils.d("SettingsRequestWatchDog", "isFailWithNetError:" + failWithNetError);
        }
    }

    /**
     * 设置恢复前台时间，单位秒
     *
     * @param newAliveTime 恢复前台时间，单位秒
     */
    public void setAliveTime(final int newAliveTime) {
        aliveTime = newAliveTime;
        if (DEBUG) {
            LogUtils.d("SettingsRequestWatchDog", "alive_time = [" + newAliveTime + "]");
        }
    }

    /**
     * 回到首页的逻辑
     */
    public void watchHome() {
        long currentTime = TimeUtils.nowSeconds();
        long settingUpdateTime = SettingsManager.getCacheTime();
        long backgroundDuration = ElapsedTimer.getElapsedTime();
        // backgroundDuration is compared directly with aliveTime, whose default is 7200. For
        // example, 8000 takes this branch and 7000 falls to the hot-start check.
        if (backgroundDuration > aliveTime) {
            if (DEBUG) {
                LogUtils.d("SettingsRequestWatchDog", "watchHome watch fetchSettings setPreloadFetchSuccess(false) 后台超过2小时，需要拉取preload");
            }
            // Only this branch and the repeating runnable clear the preload flag; the hot-start
            // branch fetches settings alone.
            StartupAdClient.getInstance().setPreloadFetchSuccess(false);
            SettingsManager.fetchSettingsOnly();
        } else {
            // 从未拉取成功，或距上次更新已超过热启动间隔（单位秒）时重新拉取
            if ((!onceSucceed || currentTime - settingUpdateTime > hotStartTime)) {
                if (DEBUG) {
                    LogUtils.d("SettingsRequestWatchDog", "watch fetchSettings");
                }
                // Example with the default of 300: a cache time of 1000 and a current time of 1250
                // differ by 250, so nothing is fetched; at 1301 the difference is 301, so a fetch
                // starts.
                SettingsManager.fetchSettingsOnly();
            }
        }
        if (DEBUG) {
            LogUtils.d("SettingsRequestWatchDog", "isOnceSucceed:" + onceSucceed
                            + ",backgroundDuration:" + backgroundDuration
                            + ",currentTime:" + currentTime
                            + ",settingUpdateTime:" + settingUpdateTime);
        }
    }

    /**
     * 网络变化的逻辑
     */
    public void watchNetwork() {
        // The flag is not cleared here, so every network change fetches again until
        // markOnceSucceed or refreshNetErrorState resets it.
        if (failWithNetError) {
            SettingsManager.fetchSettingsOnly();
            if (DEBUG) {
                LogUtils.d("SettingsRequestWatchDog", "watchNetwork fetchSettings");
            }
        }
        if (DEBUG) {
            LogUtils.d("SettingsRequestWatchDog", "isFailWithNetError:" + failWithNetError);
        }
    }

    /**
     * 按恢复前台时间间隔定时拉取配置
     */
    public void startWatchActive() {
        if (DEBUG) {
            LogUtils.d("SettingsRequestWatchDog", "watchActive");
        }
        // Seconds become milliseconds, so the default of 7200 gives 7,200,000.
        final long duration = TimeUnit.SECONDS.toMillis(aliveTime);
        if (DEBUG) {
            LogUtils.i("SettingsRequestWatchDog", "startWatchActive duration:" + duration);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (activeRunnable == null) {
            activeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        LogUtils.d("SettingsRequestWatchDog", "watchActive rearch, fetchSettings!");
                    }
                    StartupAdClient.getInstance().setPreloadFetchSuccess(false);
                    SettingsManager.fetchSettingsOnly();
                    if (handler != null) {
                        handler.postDelayed(this, duration);
                    }
                }
            };
        }
        // The runnable keeps the duration from the call that created it, so a later change to
        // aliveTime affects only this first delay. Call clearWatchActive before calling this
        // again, or the same runnable is queued twice.
        handler.postDelayed(activeRunnable, duration);
    }

    public void clearWatchActive() {
        if (DEBUG) {
            LogUtils.d("SettingsRequestWatchDog", "clearWatchActive");
        }
        // Before any call to startWatchActive both fields are null, so nothing happens; otherwise
        // every pending post of the runnable is removed.
        if (handler != null && activeRunnable != null) {
            handler.removeCallbacks(activeRunnable);
        }
    }
}
