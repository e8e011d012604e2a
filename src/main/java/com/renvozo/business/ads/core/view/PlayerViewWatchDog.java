/*
 * Brings one player view back after its activity returns to the front, and cancels pending work
 * when the activity leaves. startWatch keeps weak references and builds four runnables, and
 * PlayerActivityWatchDog forwards lifecycle events to this class. When the player's activity
 * resumes, the player is resumed if the app counter was 0, or restarted if not, 500 ms later. If
 * the delayed task finds the process not in the foreground or the keyguard showing, a poll task
 * re-posts itself every 500 ms. Polling stops once the screen is ready or another activity has
 * been resumed. endWatch unregisters the instance, cancels queued tasks on the view and clears
 * both references.
 */
package com.renvozo.business.ads.core.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Watches a player view and resumes or restarts it when its activity is resumed.
 */
public final class PlayerViewWatchDog {

    private static final boolean DEBUG = LogUtils.DEBUG;
    private static final String TAG = "PlayerViewWatchDog";

    /**
     * Interval between re-checks while waiting for the foreground; each poll posts itself again
     * with this delay.
     */
    private static final long POLL_RESTART_DELAY_MILLI = 500L;

    private PlayerViewWatchDog() {
    }

    /**
     * Package-private, so instances come from PlayerActivityWatchDog.getWatchDog, which stores
     * them by key.
     */
    static PlayerViewWatchDog create() {
        return new PlayerViewWatchDog();
    }

    /**
     * Weak, because the watch dog sits in a static map and must not keep the view or its activity
     * alive. Every use first checks get() or passes isPlayerBackground.
     */
    private WeakReference<PlayerBaseView> playerView;
    // the activity resumed last
    private WeakReference<Activity> resumeActivity;

    /**
     * Built by startWatch and posted on the player view, so removePendingTasks can cancel them
     * through View.removeCallbacks. They are null before startWatch and after endWatch.
     */
    private Runnable resumeDelayTask;
    private Runnable restartDelayTask;
    private Runnable pollRestartTask;
    private Runnable pollResumeTask;

    /**
     * @param delay 延迟时间
     */
    private void restartPlayerDelay(long delay) {
        // Returns early unless the player's activity is the last resumed one and the app counter
        // is above 0. Passing this check also guarantees the view reference read below is set.
        if (isPlayerBackground()) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] restartPlayerDelay(): playerView in background");
            }
            return;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] restartPlayerDelay(): " + delay);
        }

        final PlayerBaseView playerView = this.playerView.get();
        // A positive delay hands off to restartDelayTask, which checks everything again when it
        // runs; zero or a negative delay restarts at once.
        if (delay > 0) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] restartPlayerDelay(): postDelay");
            }
            playerView.postDelayed(restartDelayTask, delay);
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] restartPlayerDelay(): restart");
            }
            playerView.restartPlayer();
        }
    }

    /**
     * @param delay 延迟时间
     */
    private void resumePlayerDelay(long delay) {
        if (isPlayerBackground()) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] resumePlayerDelay(): playerView in background");
            }
            return;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] resumePlayerDelay(): " + delay);
        }

        final PlayerBaseView playerView = this.playerView.get();
        // A positive delay hands off to resumeDelayTask. The immediate path redraws the view
        // before resuming, while the delayed path calls refreshPlayer instead.
        if (delay > 0) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] resumePlayerDelay(): postDelay");
            }
            playerView.postDelayed(resumeDelayTask, delay);
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] resumePlayerDelay(): resume");
            }
            playerView.invalidate();
            playerView.resumePlayer();
        }
    }

    /**
     * Cancels whichever of the four tasks is still queued on the view. A task is skipped when its
     * field is null, or when the view reference is unset or already cleared.
     */
    private void removePendingTasks() {
        if ((playerView != null) && (playerView.get() != null) && (resumeDelayTask != null)) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] removeResumeDelay()");
            }
            playerView.get().removeCallbacks(resumeDelayTask);
        }

        if ((playerView != null) && (playerView.get() != null) && (restartDelayTask != null)) {
            playerView.get().removeCallbacks(restartDelayTask);
        }

        if ((playerView != null) && (playerView.get() != null) && (pollRestartTask != null)) {
            playerView.get().removeCallbacks(pollRestartTask);
        }

        if ((playerView != null) && (playerView.get() != null) && (pollResumeTask != null)) {
            playerView.get().removeCallbacks(pollResumeTask);
        }

    }

    /**
     * True only when the last resumed activity is the same object the player view was created
     * with. Any unset or cleared reference gives false. Unlike isPlayerBackground, this check
     * ignores the app counter.
     */
    private boolean isPlayerResume() {
        if ((resumeActivity == null)
                || (resumeActivity.get() == null)
                || (playerView == null)
                || (playerView.get() == null)) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerResume(): playerView or activity is null");
            }
            return false;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerResume(): mResumeActivity = " + resumeActivity.get().getClass().getName());
        }

        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerResume(): mPlayerView.getContext() " + playerView.get().getContext().getClass().getName());
        }
        if (resumeActivity.get() != playerView.get().getContext()) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerResume(): Not player view activity resume");
            }
            return false;
        }

        return true;
    }

    private void setActivity(final Activity activity) {
        // A null activity clears the stored one. A non-null activity is stored only while a view
        // is watched, so resumes before startWatch leave resumeActivity unset.
        if (activity == null) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] setActivity(): clear activity");
            }
            resumeActivity = null;
            return;
        }
        if ((playerView == null) || (playerView.get() == null)) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] setActivity(): There is no player activity");
            }
            return;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] setActivity(): " + activity.getClass().getName());
        }

        resumeActivity = new WeakReference<>(activity);
    }

    /**
     * Checks that the player's activity is resumed, its process is in the foreground
     * and the keyguard is not shown.
     */
    private boolean isTopActivityOnScreen() {
        if (!isPlayerResume()) {
            return false;
        }

        // The cast holds because startWatch only accepts views whose context is an Activity.
        final Activity activity = (Activity) playerView.get().getContext();

        final ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (!CollectionUtils.isEmptyList(processes)) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (DEBUG) {
                    LogUtils.d(TAG, "[PlayerViewWatchDog] isTopActivityOnScreen(): processName = " + process.processName);
                }
                if (DEBUG) {
                    LogUtils.d(TAG, "[PlayerViewWatchDog] isTopActivityOnScreen(): packageName = " + activity.getPackageName());
                }

                // Only the process named exactly like the package is checked. When none matches,
                // or the list is empty, the result is false and any poller keeps waiting.
                if (process.processName.equals(activity.getPackageName())) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[PlayerViewWatchDog] isTopActivityOnScreen(): " + (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
                    }

                    final boolean isKeyGuardShown = isKeyguardShown(activity);
                    if (DEBUG) {
                        LogUtils.d(TAG, "[PlayerViewWatchDog] isTopActivityOnScreen(): isKeyGuardShown = " + isKeyGuardShown);
                    }
                    // Foreground importance alone is not enough: while the keyguard restricts
                    // input, the player is left waiting.
                    return (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                            && (!isKeyGuardShown);
                }
            }
        }

        return false;
    }

    private boolean isKeyguardShown(final Activity activity) {
        final KeyguardManager keyguardManager = (KeyguardManager) (activity.getSystemService(Context.KEYGUARD_SERVICE));
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public void startWatch(PlayerBaseView playerView) {
        // A null view, or one whose context is not itself an Activity (for example a
        // ContextWrapper), is ignored, and any earlier view and tasks stay as they were.
        if ((playerView == null)
                || (!(playerView.getContext() instanceof Activity))) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] startWatch(): player view is null or player.getContext() is not activity");
            }
            return;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] startWatch()");
        }

        this.playerView = new WeakReference<>(playerView);

        // Runs 500 ms after a resume from the background. It gives up if the player is background
        // or already playing, resumes when the activity is on screen, and otherwise hands over to
        // pollResumeTask.
        resumeDelayTask = new Runnable() {
            @Override
            public void run() {
                if (isPlayerBackground()) {
                    return;
                }

                final PlayerBaseView view = PlayerViewWatchDog.this.playerView.get();
                if (view.isPlaying()) {
                    return;
                }

                if (isTopActivityOnScreen()) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[PlayerViewWatchDog] run(): resume");
                    }
                    view.refreshPlayer();
                    view.resumePlayer();
                } else {
                    view.postDelayed(pollResumeTask, POLL_RESTART_DELAY_MILLI);
                }

            }
        };

        // The same steps as resumeDelayTask, but it restarts the player and falls back to
        // pollRestartTask.
        restartDelayTask = new Runnable() {
            @Override
            public void run() {
                if (isPlayerBackground()) {
                    return;
                }

                final PlayerBaseView view = PlayerViewWatchDog.this.playerView.get();
                if (view.isPlaying()) {
                    return;
                }

                if (isTopActivityOnScreen()) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[PlayerViewWatchDog] run(): restartPlayer right now");
                    }
                    view.restartPlayer();
                } else {
                    view.postDelayed(pollRestartTask, POLL_RESTART_DELAY_MILLI);
                }
            }
        };

        // Repeats while the player's activity is still the last resumed one but not yet on screen.
        // It stops quietly once another activity has been resumed, and it checks neither isPlaying
        // nor the app counter.
        pollRestartTask = new Runnable() {

            @Override
            public void run() {
                if (isPlayerResume()) {
                    final PlayerBaseView view = PlayerViewWatchDog.this.playerView.get();

                    if (!isTopActivityOnScreen()) {
                        PlayerViewWatchDog.this.playerView.get().postDelayed(pollRestartTask, POLL_RESTART_DELAY_MILLI);

                        if (DEBUG) {
                            LogUtils.d(TAG, "[PlayerViewWatchDog] run(): continue poll restart");
                        }
                    } else {
                        if (DEBUG) {
                            LogUtils.d(TAG, "[PlayerViewWatchDog] run(): poll restartPlayer right now");
                        }

                        view.restartPlayer();

                        if (DEBUG) {
                            LogUtils.d(TAG, "[PlayerViewWatchDog] run(): poll restart activity go to front task");
                        }
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[PlayerViewWatchDog] run(): Poll restart activity NOT RESUMED");
                    }
                }
            }
        };

        // The same loop as pollRestartTask, but it refreshes and resumes the player instead of
        // restarting it.
        pollResumeTask = new Runnable() {

            @Override
            public void run() {
                if (isPlayerResume()) {
                    final PlayerBaseView view = PlayerViewWatchDog.this.playerView.get();

                    if (isTopActivityOnScreen()) {
                        if (DEBUG) {
                            LogUtils.d(TAG, "[PlayerViewWatchDog] run(): poll resume");
                        }

                        view.refreshPlayer();
                        view.resumePlayer();
                    } else {
                        PlayerViewWatchDog.this.playerView.get().postDelayed(pollResumeTask, POLL_RESTART_DELAY_MILLI);

                        if (DEBUG) {
                            LogUtils.d(TAG, "[PlayerViewWatchDog] run(): continue poll resume");
                        }
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[PlayerViewWatchDog] run(): Poll activity NOT RESUMED");
                    }
                }
            }
        };

    }

    public void endWatch(String lifeCycleKey) {
        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] endWatch()");
        }

        // The key should be the one passed to getWatchDog. With another key, that key's entry (if
        // any) is removed and this instance stays registered.
        PlayerActivityWatchDog.getInstance().unregisterWatchDog(lifeCycleKey);

        // Tasks are cancelled before their fields and the view reference are cleared, because
        // removal needs both.
        removePendingTasks();
        this.resumeDelayTask = null;
        this.restartDelayTask = null;
        this.pollRestartTask = null;
        this.pollResumeTask = null;

        if ((playerView != null) && (playerView.get() != null)) {
            playerView.clear();
            playerView = null;
        }

        if (resumeActivity != null) {
            resumeActivity.clear();
            resumeActivity = null;
        }
    }

    boolean isPlayerContext(Activity activity) {
        if (playerView == null || playerView.get() == null) {
            return false;
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerContext(): " + (playerView.get().getContext() == activity));
        }
        // An identity check against the context the view was created with; false when no view is
        // watched.
        return (playerView.get().getContext() == activity) ? true : false;
    }

    void onActivityDestroyed(Activity activity) {
        if (isPlayerContext(activity)) {
            // PlayerActivityWatchDog calls this on every activity pause, so queued resume, restart
            // and poll work is cancelled as soon as the player's activity leaves the front.
            removePendingTasks();
        }
    }

    // activity or player view为空判为后台
    // 不是player view activity resume的情况
    // 留给watch dog判断user presense
    public boolean isPlayerBackground() {
        if ((resumeActivity == null)
                || (resumeActivity.get() == null)
                || (playerView == null)
                || (playerView.get() == null)) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerBackground(): playerView or activity is null");
            }
            return true;
        }

        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerBackground(): mResumeActivity = " + resumeActivity.get().getClass().getName());
        }

        if (DEBUG) {
            LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerBackground(): mPlayerView.getContext() " + playerView.get().getContext().getClass().getName());
        }
        if (resumeActivity.get() != playerView.get().getContext()) {
            if (DEBUG) {
                LogUtils.d(TAG, "[PlayerViewWatchDog] isPlayerBackground(): Not player view activity resume");
            }
            return true;
        }

        // A matching activity still counts as background while the app counter is 0, for example
        // between a stop and the counted resume that follows.
        return PlayerActivityWatchDog.getInstance().isAppBackground();
    }

    void onActivityPaused(Activity acitvity) {
        // Reached when a stop leaves another activity of the app counted, so the player pauses
        // while the app stays foreground.
        if (isPlayerContext(acitvity)) {
            playerView.get().pausePlayer();
        }
    }

    public void onViewForegrounded(final Activity activity) {
        // Reached when a stop drops the app counter to 0; the view then runs its own
        // onAppBackground handling.
        if (isPlayerContext(activity)) {
            playerView.get().onAppBackground();
        }
    }

    /**
     * Resumes the player when the app comes back from the background,
     * otherwise restarts it, each after a 500 ms delay.
     *
     * @param activity the resumed activity
     */
    void onActivityResumed(Activity activity) {
        // Stored first, so isPlayerBackground and the tasks compare against this activity. A
        // resume of any other activity makes pending polls stop at their next run.
        setActivity(activity);

        if (isPlayerContext(activity)) {

            // Read before activate, so true means the counter was 0 at this resume. A pause and
            // resume without a stop also land here, because PlayerActivityWatchDog first drops the
            // counter from 1 to 0.
            if (PlayerActivityWatchDog.getInstance().isAppBackground()) {
                if (DEBUG) {
                    LogUtils.d(TAG, "[PlayerViewWatchDog] onActivityResumed(): back from home or power, resume 500 delay");
                }

                // activate must come before the delay call; otherwise isPlayerBackground would
                // still see a counter of 0 and return early.
                PlayerActivityWatchDog.getInstance().activate();
                resumePlayerDelay(500L);
            } else {
                if (DEBUG) {
                    LogUtils.d(TAG, "[PlayerViewWatchDog] onActivityResumed(): back from app other activity, restart 500 delay");
                }

                PlayerActivityWatchDog.getInstance().activate();
                restartPlayerDelay(500L);
            }
        }
    }
}
