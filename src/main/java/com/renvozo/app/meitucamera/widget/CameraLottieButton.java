/*
 * A Lottie view used as the capture button that moves between the integer states 1, 2 and 3 by
 * loading one of two animation files and scrubbing its progress. There are two files, hide_video
 * and to_pause, each with a red variant chosen by mode. setState picks the transition from the
 * current and requested state. playStateAnimation loads the file and sets the direction, and a
 * ValueAnimator from 0 to 1 drives the progress forward or in reverse through its update listener.
 * setDefaultState and setMode jump to a frame without animating, and saveState and restoreState
 * carry the state through a Bundle.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;

/**
 * LOTTIE动画拍摄按钮
 */

public class CameraLottieButton extends LottieAnimationView implements Animator.AnimatorListener {
    /**
     * Starts in state 1 with lastState 2. Only the values 1 to 3 have transitions.
     */
    private int currentState = 1;
    private int lastState = 2;

    private ValueAnimator progressAnimator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    /**
     * True plays the loaded file forward (progress 0 to 1), false plays it backward (1 to 0). The
     * update listener reads it on every frame.
     */
    private boolean needPlaySequential = false;
    private CameraActionButton.Mode mode = CameraActionButton.Mode.WHITE;

    public CameraLottieButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        //按动画进度正向或反向设置进度
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        updateListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With a fraction of 0.25, the progress is 0.25 going forward or 0.75 in reverse.
                float value = animation.getAnimatedFraction();
                if (needPlaySequential) {
                    setProgress(value);
                } else {
                    setProgress(1 - value);
                }
            }
        };
        progressAnimator.addUpdateListener(updateListener);
    }

    /**
     * Picks the file and direction from the target state, and for state 2 also from lastState.
     * Going 1 to 2 reverses hide_video, and going 3 to 2 reverses to_pause. If lastState is
     * neither 1 nor 3, nothing is loaded and the previous direction stays.
     */
    private void playStateAnimation(int state) {
        switch (state) {
            case 1:
                needPlaySequential = true;
                if (mode == CameraActionButton.Mode.RED) {
                    setAnimation("lottie" + File.separator + "hide_video_red.json");
                } else {
                    setAnimation("lottie" + File.separator + "hide_video.json");
                }
                break;
            case 2:
                if (lastState == 1) {
                    needPlaySequential = false;
                    if (mode == CameraActionButton.Mode.RED) {
                        setAnimation("lottie" + File.separator + "hide_video_red.json");
                    } else {
                        setAnimation("lottie" + File.separator + "hide_video.json");
                    }
                } else if (lastState == 3) {
                    if (mode == CameraActionButton.Mode.RED) {
                        setAnimation("lottie" + File.separator + "to_pause_red.json");
                    } else {
                        setAnimation("lottie" + File.separator + "to_pause.json");
                    }
                    needPlaySequential = false;
                }
                break;
            case 3:
                needPlaySequential = true;
                if (mode == CameraActionButton.Mode.RED) {
                    setAnimation("lottie" + File.separator + "to_pause_red.json");
                } else {
                    setAnimation("lottie" + File.separator + "to_pause.json");
                }
                break;
        }
    }

    /**
     * Always loads hide_video and shows its end frame for state 1 and its first frame for any
     * other state.
     */
    private void refreshAnimation() {
        if (mode == CameraActionButton.Mode.RED) {
            setAnimation("lottie" + File.separator + "hide_video_red.json");
        } else {
            setAnimation("lottie" + File.separator + "hide_video.json");
        }
        if (currentState == 1) {
            setProgress(1f);
        } else {
            setProgress(0f);
        }
    }

    private void startProgressAnimator() {
        // Each call restarts the shared animator from fraction 0.
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }

    /**
     * A request for the current state is ignored. Only 1→2, 3→2, 1→3, 2→1 and 2→3 are handled, and
     * any other pair, such as 3→1 or an unknown value, leaves the state untouched. lastState must
     * be updated before playStateAnimation, because case 2 reads it.
     */
    public void setState(int state) {
        if (currentState == state) {
            return;
        }
        if (currentState == 1 && state == 2) {
            lastState = currentState;
            currentState = state;
            playStateAnimation(state);
            startProgressAnimator();
        } else if (currentState == 3 && state == 2) {
            lastState = currentState;
            currentState = state;
            playStateAnimation(state);
            // Shows the end frame of to_pause until the reversed animator's first update, which
            // also writes 1.
            setProgress(1f);
            startProgressAnimator();
        } else if (currentState == 1 && state == 3) {
            lastState = currentState;
            currentState = state;
            playStateAnimation(state);
            // Going 1 to 3 does not animate. It jumps straight to the end frame of to_pause.
            setProgress(1f);
        } else if (currentState == 2 && state == 1) {
            lastState = currentState;
            currentState = state;
            playStateAnimation(state);
            setProgress(1f);
            startProgressAnimator();
        } else if (currentState == 2 && state == 3) {
            lastState = currentState;
            currentState = state;
            playStateAnimation(state);
            // Going 2 to 3 plays to_pause forward from its first frame.
            startProgressAnimator();
        }
    }

    //保存状态的key
    private static final String CURRENT_STATE = "CameraLottieButton_mCurrentState";
    private static final String LAST_STATE = "CameraLottieButton_mLastState";
    private static final String NEED_PLAY_SERIALIZABLE = "CameraLottieButton_mNeedPlaySequential";
    private static final String MODE = "CameraLottieButton_mMode";

    /**
     * A null Bundle is ignored. The mode is stored as 0 for WHITE and 1 for anything else.
     */
    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putInt(CURRENT_STATE, currentState);
        outState.putInt(LAST_STATE, lastState);
        outState.putBoolean(NEED_PLAY_SERIALIZABLE, needPlaySequential);
        outState.putInt(MODE, mode == CameraActionButton.Mode.WHITE ? 0 : 1);
    }


    /**
     * Restores the fields, then reloads the file that fits currentState. Absent keys read as 0 or
     * false, and state 0 loads nothing. State 3 gets no explicit progress here.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentState = savedInstanceState.getInt(CURRENT_STATE);
            lastState = savedInstanceState.getInt(LAST_STATE);
            needPlaySequential = savedInstanceState.getBoolean(NEED_PLAY_SERIALIZABLE);
            // Any stored value other than 0 becomes RED.
            mode = savedInstanceState.getInt(MODE) == 0 ? CameraActionButton.Mode.WHITE : CameraActionButton.Mode.RED;
            playStateAnimation(currentState);
            if (currentState == 1) {
                setProgress(1f);
            } else if (currentState == 2) {
                setProgress(0f);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressAnimator.removeAllListeners();
    }

    /**
     * Any value other than 1 or 2 falls back to 1. lastState is left as it was.
     */
    public void setDefaultState(int newState) {
        if (newState == 1 || newState == 2) {
            currentState = newState;
        } else {
            currentState = 1;
        }
        refreshAnimation();
    }

    /**
     * Redraws through refreshAnimation, so hide_video in the new colour is shown at the frame for
     * the current state.
     */
    public void setMode(CameraActionButton.Mode newMode) {
        mode = newMode;
        refreshAnimation();
    }

}
