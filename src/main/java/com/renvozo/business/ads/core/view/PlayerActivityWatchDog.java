/*
 * Tracks whether the app is in the foreground using activity lifecycle callbacks, and passes those
 * callbacks on to every registered PlayerViewWatchDog. init registers one callback object on the
 * Application, and that object forwards resume, pause, stop and destroy events to this singleton.
 * The singleton keeps an active counter, held between 0 and 2, plus a per-activity count that
 * records whether a stop came between two resumes. Watch dogs are looked up by a string key,
 * created on first request, and removed through unregisterWatchDog when their watch ends. The app
 * counts as background while the counter is below one, and watch dogs read this back through
 * isAppBackground.
 */
package com.renvozo.business.ads.core.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.business.ads.core.activity.AdActivity;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.HashMap;
import java.util.WeakHashMap;

public class PlayerActivityWatchDog {

    private static final boolean DEBUG = LogUtils.DEBUG;
    private static final String TAG = "PlayerActivityWatchDog";

    /**
     * 单例的内部持有类
     */
    private static final class SingletonHolder {
        /**
         * Built lazily the first time getInstance touches the holder class, so one instance serves
         * the whole process.
         */
        private static final PlayerActivityWatchDog instance = new PlayerActivityWatchDog();
    }

    public static PlayerActivityWatchDog getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Static and keyed by lifecycle key. A key maps to one watch dog until unregisterWatchDog
     * removes it, and a null key is stored like any other HashMap key.
     */
    private static final HashMap<String, PlayerViewWatchDog> watchDogs = new HashMap<>();

    private WatchDogCallback callback = new WatchDogCallback();
    /**
     * Rough count of counted foreground activities. activate and deactivate keep it within 0..2,
     * and 0 means background.
     */
    private int activeActivityCount = 0;
    /**
     * Grows by one on a first or even-count resume and on each stop, so its parity shows whether a
     * stop happened since the last resume. Weak keys let finished activities be collected, and
     * forgetActivity drops them on destroy.
     */
    private final WeakHashMap<Activity, Integer> activityCounts = new WeakHashMap<>();

    private PlayerActivityWatchDog() {
    }

    /**
     * Callers passing the same key share one watch dog and therefore one watched player view.
     */
    public PlayerViewWatchDog getWatchDog(String lifeCycleKey) {
        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerActivityWatchDog] getWatchDog()");
        }
        PlayerViewWatchDog watchDog = watchDogs.get(lifeCycleKey);
        if (watchDog == null) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerActivityWatchDog] getWatchDog(): create new watchDog");
            }
            watchDog = PlayerViewWatchDog.create();
            watchDogs.put(lifeCycleKey, watchDog);
        }
        return watchDog;
    }

    /**
     * Called from PlayerViewWatchDog.endWatch, so a finished watch dog no longer receives any
     * lifecycle events.
     */
    void unregisterWatchDog(String lifeCycleKey) {
        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerActivityWatchDog] unregisterWatchDog()");
        }
        watchDogs.remove(lifeCycleKey);
    }

    /**
     * Until this runs, no lifecycle event reaches the singleton, so the counter stays 0 and
     * isAppBackground reports true.
     */
    public void init(final Application application) {
        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerActivityWatchDog] init()");
        }
        application.registerActivityLifecycleCallbacks(callback);
    }

    public void activate() {
        // Capped at 2, so extra resumes cannot push the count so high that later stops never bring
        // it back down; from 2, two deactivate calls reach background.
        if (activeActivityCount >= 2) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerActivityWatchDog] activate(): activeActivityCount = " + activeActivityCount);
            }
            return;
        }
        activeActivityCount++;
        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerActivityWatchDog] activate(): activeActivityCount = " + activeActivityCount);
        }
    }

    public void deactivate() {
        // Floors at 0, so stops that outnumber counted resumes leave the app background instead of
        // going negative.
        if (activeActivityCount <= 0) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerActivityWatchDog] deactivate(): activeActivityCount = " + activeActivityCount);
            }
            return;
        }
        activeActivityCount--;
        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerActivityWatchDog] deactivate(): activeActivityCount = " + activeActivityCount);
        }
    }

    public boolean isAppBackground() {
        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerActivityWatchDog] isAppBackground(): activeActivityCount = " + activeActivityCount);
        }
        return (activeActivityCount < 1);
    }

    /**
     * On a pause, each watch dog whose player lives in this activity cancels its queued resume,
     * restart and poll tasks through its onActivityDestroyed. The player itself is not paused
     * here.
     */
    private void onActivityPaused(Activity activity) {
        if (!CollectionUtils.isEmptySet(watchDogs.entrySet())) {
            for (PlayerViewWatchDog watchDog : watchDogs.values()) {
                watchDog.onActivityDestroyed(activity);
            }
        }
    }

    private void onActivityResumed(Activity activity) {

        // Ad activities are left out of all counting, so showing one never changes the foreground
        // state.
        if (!isAdActivity(activity)) {
            final Integer count = activityCounts.get(activity);

            // an odd count means the activity was stopped since its last resume
            if (count != null) {
                int c = count;
                // Trace: the first resume stores 1, a stop raises it to 2, and the next resume
                // finds 2 (even) and stores 3. An odd value means no stop happened since the
                // previous resume (a pause only). deactivate then cancels out the activate below
                // so the same activity is not counted twice, and the stored count stays as it is.
                if ((c % 2) != 0) {
                    deactivate();
                } else {
                    activityCounts.put(activity, c + 1);
                }
            } else {
                activityCounts.put(activity, 1);
            }
        }

        if (!CollectionUtils.isEmptySet(watchDogs.entrySet())) {

            // Set when some watch dog's player is in this activity. That watch dog's own
            // onActivityResumed already calls activate, so the activity is counted only once.
            boolean isInPlayer = false;
            for (PlayerViewWatchDog watchDog : watchDogs.values()) {
                watchDog.onActivityResumed(activity);
                if (watchDog.isPlayerContext(activity)) {
                    isInPlayer = true;
                }
            }
            if (!isInPlayer && !isAdActivity(activity)) {
                activate();
            }
        } else {
            // With no watch dogs registered, every non-ad resume raises the counter directly.
            if (!isAdActivity(activity)) {
                activate();
                return;
            }
        }
    }

    private boolean isAdActivity(Activity activity) {
        return activity instanceof AdActivity;
    }

    private void onActivityStopped(Activity activity) {
        // Ad activities never lower the counter, matching resumes that never raise it. The guard
        // also skips the call once the app is already background.
        if (!isAppBackground()) {
            if (!isAdActivity(activity)) {
                deactivate();
            }
        }

        if (!isAdActivity(activity)) {
            // Only activities already seen at a resume are advanced; the even result makes their
            // next resume count as a fresh one.
            if (activityCounts.containsKey(activity)) {
                int count = activityCounts.get(activity);
                activityCounts.put(activity, count + 1);
            }
        }

        // Re-read after the deactivate above. If the player activity stops after a second activity
        // of the app has resumed, the counter drops from 2 to 1, so players in this activity are
        // paused. If it drops to 0, they are told through onViewForegrounded instead.
        if (!isAppBackground()) {
            if (!CollectionUtils.isEmptySet(watchDogs.entrySet())) {
                for (PlayerViewWatchDog watchDog : watchDogs.values()) {
                    watchDog.onActivityPaused(activity);
                }
            }
        } else {
            if (!CollectionUtils.isEmptySet(watchDogs.entrySet())) {
                for (PlayerViewWatchDog watchDog : watchDogs.values()) {
                    watchDog.onViewForegrounded(activity);
                }
            }
        }
    }

    /**
     * Runs on destroy, so the weak map does not keep counts for finished activities until they are
     * collected.
     */
    private void forgetActivity(Activity activity) {
        activityCounts.remove(activity);
    }

    /**
     * Static, so it reaches shared state only through getInstance. Created, started and save-state
     * events are only logged.
     */
    private static class WatchDogCallback implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerWatchDogCallback] onActivityCreated(): " + activity.getClass().getName());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerWatchDogCallback] onActivityStarted(): " + activity.getClass().getName());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerWatchDogCallback] onActivityResumed(): " + activity.getClass().getName());
            }
            getInstance().onActivityResumed(activity);

        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerWatchDogCallback] onActivityPaused(): " + activity.getClass().getName());
            }

            getInstance().onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerWatchDogCallback] onActivityStopped(): " + activity.getClass().getName());
            }

            getInstance().onActivityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerWatchDogCallback] onActivitySaveInstanceState(): " + activity.getClass().getName());
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerWatchDogCallback] onActivityDestroyed(): " + activity.getClass().getName());
            }

            getInstance().forgetActivity(activity);
        }

    }
}
