/*
 * Runs a camera self-timer. startCountdown shows a touch mask, disables the switch on the bottom
 * menu, and posts a reusable CountdownTask. The task shows the remaining seconds once per second,
 * then runs the caller's action. The task and this controller share the counting flag, the mask
 * and the countdown text. stopCountdown cancels the task and restores the mask and switch, while
 * destroy only marks the task cancelled. initViews must run before startCountdown, which uses the
 * mask view it looks up.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.meitupic.camera.settings.CameraSettings;

/**
 * 倒计时的相关业务逻辑
 */
public class CountdownController extends BaseActivityView {
    /**
     * Handler bound to the looper of the thread that builds this controller, used only for the
     * first run of the task. Later ticks are posted on countdownText, and the cancelled flag makes
     * any pending tick return early.
     */
    private final Handler handler = new Handler();
    private TextView countdownText;
    private View touchMaskView;
    private CountdownTask countdownTask;
    /**
     * Set true by each tick of the task, and false when the task reaches zero or on stopCountdown;
     * isCounting reads it.
     */
    private boolean counting = false;
    private BottomMenuController maskListener;

    public CountdownController(@NonNull Activity activityReference, SubViewContainer containerView) {
        super(activityReference, (OverlayConfig) activityReference, containerView);
    }

    public void initViews() {
        countdownText = (TextView) findViewById(CameraResources.IdIds.tv_timing);
        touchMaskView = findViewById(CameraResources.IdIds.touch_mask_view);
    }

    public void setMaskListener(BottomMenuController listener) {
        this.maskListener = listener;
    }

    /**
     * The task object is reused across countdowns, so each call resets its finish action and
     * seconds. A delay setting other than 3 or 6 gives 0 seconds, so the first run fires
     * finishAction at once.
     */
    public void startCountdown(final Runnable finishAction) {
        touchMaskView.setVisibility(View.VISIBLE);
        if (maskListener != null) {
            maskListener.setSwitchEnabled(false);
        }

        if (countdownTask == null)
            countdownTask = new CountdownTask();

        countdownTask.onFinish = new Runnable() {
            @Override
            public void run() {
                finishAction.run();
            }
        };

        if (CameraSettings.delayPhotograph.getIntValue() == 3) {
            countdownTask.secondsLeft = 3;
        } else if (CameraSettings.delayPhotograph.getIntValue() == 6) {
            countdownTask.secondsLeft = 6;
        } else {
            countdownTask.secondsLeft = 0;
        }

        // Example: with a 3-second delay the task shows 3, 2 and 1 one second apart. On its fourth
        // run, about three seconds after start, it reaches zero and fires the action.
        handler.post(countdownTask);
    }

    /**
     * Hides the text and mask only if a task was ever created, but always clears counting and
     * re-enables the switch.
     */
    public void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancelled = true;
            handler.removeCallbacksAndMessages(null);
            if (countdownText.getVisibility() == View.VISIBLE) {
                countdownText.setVisibility(View.INVISIBLE);
            }
            touchMaskView.setVisibility(View.GONE);
        }
        counting = false;

        if (maskListener != null)
            maskListener.setSwitchEnabled(true);
    }

    /**
     * Clears the flag that stopCountdown and destroy set. startCountdown leaves it untouched, so a
     * cancelled task keeps returning early until this runs.
     */
    public void resumeCountdown() {
        if (countdownTask != null) {
            countdownTask.cancelled = false;
        }
    }

    public boolean isCounting() {
        return counting;
    }

    private void cancelCountdownTask() {
        if (countdownTask != null) {
            countdownTask.cancelled = true;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        cancelCountdownTask();
    }

    private class CountdownTask implements Runnable {
        /**
         * Loaded once per task object; because the task is reused, the same animation restarts on
         * every tick.
         */
        final Animation fadeAnimation = AnimationUtils.loadAnimation(
                BaseApplication.getApplication(), CameraResources.AnimationRes.meitu_camera__timing_hint);
        int secondsLeft;
        Runnable onFinish;
        boolean cancelled = false;

        @Override
        public void run() {
            // Returns without reposting, which ends the chain of ticks when the activity is gone
            // or the countdown was cancelled.
            if (getActivity() == null || getActivity().isFinishing() || cancelled) {
                return;
            }
            counting = true;
            if (secondsLeft > 0) {
                if (countdownText.getVisibility() != View.VISIBLE) {
                    countdownText.setVisibility(View.VISIBLE);
                }
                countdownText.setText(String.format(BaseApplication.getApplication().getString(CameraResources.StringRes.meitu_camera__count_down_text), secondsLeft));
                countdownText.clearAnimation();
                countdownText.startAnimation(fadeAnimation);
                // Reposts itself on the text view one second later. secondsLeft is decremented
                // below after this post, so the next run sees the lower value.
                countdownText.postDelayed(this, 1000);
            } else if (secondsLeft == 0) {
                countdownText.clearAnimation();
                countdownText.setText("");

                // 延时500毫秒后隐藏触摸遮罩
                touchMaskView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (maskListener != null) {
                            maskListener.setSwitchEnabled(true);
                        }
                        touchMaskView.setVisibility(View.GONE);
                    }
                }, 500);

                if (onFinish != null)
                    onFinish.run();

                counting = false;
            }

            // After the zero tick this drops to -1 and nothing reposts, so the task stays idle
            // until startCountdown resets it.
            secondsLeft--;
        }
    }
}
