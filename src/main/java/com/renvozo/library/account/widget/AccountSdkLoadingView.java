/*
 * Draws a looping loading spinner of six round-capped arcs, two each in blue, purple and pink, on
 * one circle inset from the view edges. Every arc has a start angle and an end angle, each swept
 * from -90 to 270 degrees by its own animator. The end leads and the start follows after a short
 * step timer, so each arc grows and then shrinks, and onDraw paints the span between the two
 * angles. One AnimatorSet staggers the colors and the two laps, and a listener resets the angles
 * and restarts the set at each end. startLoading and stopLoading toggle the loop, and while it
 * runs onDraw requests the next frame itself.
 */
package com.renvozo.library.account.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renvozo.library.util.display.DensityUtils;

public class AccountSdkLoadingView extends View {
    /**
     * Guards against starting twice, and keeps onDraw invalidating itself each frame while true.
     */
    private boolean running = false;

    private Paint bluePaint;
    private Paint purplePaint;
    private Paint pinkPaint;

    /**
     * Holds the whole timeline. It is built once in initialize and reused across every start and
     * stop.
     */
    private AnimatorSet animatorSet;
    /**
     * Kept in a field so stopLoading can detach it before cancelling and attach it again
     * afterwards.
     */
    private Animator.AnimatorListener loopListener;
    private ValueAnimator blueArc1StartAnimator;
    private ValueAnimator blueArc2StartAnimator;
    private ValueAnimator purpleArc1StartAnimator;
    private ValueAnimator purpleArc2StartAnimator;
    private ValueAnimator pinkArc1StartAnimator;
    private ValueAnimator pinkArc2StartAnimator;

    private ValueAnimator blueArc1EndAnimator;
    private ValueAnimator blueArc2EndAnimator;
    private ValueAnimator purpleArc1EndAnimator;
    private ValueAnimator purpleArc2EndAnimator;
    private ValueAnimator pinkArc1EndAnimator;
    private ValueAnimator pinkArc2EndAnimator;

    /**
     * Step animators have no update listeners; they are timers whose end releases the animators
     * chained after them.
     */
    private ValueAnimator firstStepAnimator;
    private ValueAnimator secondStepAnimator;
    private ValueAnimator blueArc1StepAnimator;
    private ValueAnimator blueArc2StepAnimator;
    private ValueAnimator purpleArc1StepAnimator;
    private ValueAnimator purpleArc2StepAnimator;
    private ValueAnimator pinkArc1StepAnimator;
    private ValueAnimator pinkArc2StepAnimator;

    /**
     * Angles are in degrees, with 0 at three o'clock and positive values running clockwise, so -90
     * is twelve o'clock. The update listeners write these fields and onDraw reads them.
     */
    private float blueArc1StartAngle;
    private float blueArc1EndAngle;
    private float blueArc2StartAngle;
    private float blueArc2EndAngle;
    private float purpleArc1StartAngle;
    private float purpleArc1EndAngle;
    private float purpleArc2StartAngle;
    private float purpleArc2EndAngle;
    private float pinkArc1StartAngle;
    private float pinkArc1EndAngle;
    private float pinkArc2StartAngle;
    private float pinkArc2EndAngle;

    /**
     * Arc rectangle, set in onSizeChanged; it stays empty until the view is laid out.
     */
    private RectF arcBounds = new RectF();
    /**
     * Inset of the arc rectangle from each view edge. The 12 here is replaced by 4 dp in
     * initialize.
     */
    private int strokePadding = 12;

    public AccountSdkLoadingView(Context context) {
        super(context);
        initialize(context);
    }

    public AccountSdkLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AccountSdkLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Stroke width stays a fixed 12 pixels while this inset is in dp, so the room between
        // stroke and edge varies with screen density.
        strokePadding = DensityUtils.dip2px(context, 4.0f);
        resetAngles();
        // These calls create the paints and per-arc animators. They must run before the
        // AnimatorSet below, which chains those animators.
        initBlueArc1();
        initBlueArc2();
        initPurpleArc1();
        initPurpleArc2();
        initPinkArc1();
        initPinkArc2();

        // First and second step timers of 40 and 80 ms hold the purple and pink first arcs behind
        // blue.
        firstStepAnimator = new ValueAnimator();
        firstStepAnimator.setFloatValues(0.0f, 1.0f);
        firstStepAnimator.setDuration(40);

        secondStepAnimator = new ValueAnimator();
        secondStepAnimator.setFloatValues(0.0f, 1.0f);
        secondStepAnimator.setDuration(80);
        animatorSet = new AnimatorSet();
        // Each pass waits 320 ms before the arcs move; during that wait every angle sits at -90
        // after resetAngles.
        animatorSet.setStartDelay(320);
        // Timeline after the delay, in ms. Blue 1 end runs 0 to 400 and its start 120 to 560;
        // purple 1 end 40 to 440, start 160 to 640; pink 1 end 80 to 480, start 200 to 680. The
        // second arcs follow their color's first end: blue 2 end 400 to 800, start 560 to 1000;
        // purple 2 end 440 to 840, start 560 to 1040; pink 2 end 480 to 880, start 600 to 1080.
        animatorSet.play(blueArc1EndAnimator).with(blueArc1StepAnimator).with(firstStepAnimator).with(secondStepAnimator);
        animatorSet.play(blueArc1StartAnimator).after(blueArc1StepAnimator);
        animatorSet.play(purpleArc1EndAnimator).with(purpleArc1StepAnimator).after(firstStepAnimator);
        animatorSet.play(purpleArc1StartAnimator).after(purpleArc1StepAnimator);
        animatorSet.play(pinkArc1EndAnimator).with(pinkArc1StepAnimator).after(secondStepAnimator);
        animatorSet.play(pinkArc1StartAnimator).after(pinkArc1StepAnimator);
        // A second arc's end starts at -90 just as its first arc's end reaches 270, the same point
        // on the circle. This carries the color's leading edge on into a second lap.
        animatorSet.play(blueArc2EndAnimator).with(blueArc2StepAnimator).after(blueArc1EndAnimator);
        animatorSet.play(blueArc2StartAnimator).after(blueArc2StepAnimator);
        animatorSet.play(purpleArc2EndAnimator).with(purpleArc2StepAnimator).after(purpleArc1EndAnimator);
        animatorSet.play(purpleArc2StartAnimator).after(purpleArc2StepAnimator);
        animatorSet.play(pinkArc2EndAnimator).with(pinkArc2StepAnimator).after(pinkArc1EndAnimator);
        animatorSet.play(pinkArc2StartAnimator).after(pinkArc2StepAnimator);
        loopListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Angles must go back to -90 before restarting. Otherwise an arc whose start
                // animator has not begun yet would keep its start at 270 while its end restarts
                // from -90, and onDraw's absolute sweep would draw nearly a full ring.
                resetAngles();
                animatorSet.start();
            }
        };
        animatorSet.addListener(loopListener);
    }

    /**
     * Puts all twelve angles at -90, giving every arc a zero sweep. Used at construction, before
     * each restart and on stop.
     */
    private void resetAngles() {
        blueArc1StartAngle = -90;
        blueArc1EndAngle = -90;

        blueArc2StartAngle = -90;
        blueArc2EndAngle = -90;

        purpleArc1StartAngle = -90;
        purpleArc1EndAngle = -90;

        purpleArc2StartAngle = -90;
        purpleArc2EndAngle = -90;

        pinkArc1StartAngle = -90;
        pinkArc1EndAngle = -90;

        pinkArc2StartAngle = -90;
        pinkArc2EndAngle = -90;
    }

    private void initPinkArc1() {
        // The pink paint is created here and shared by both pink arcs, so this must run before any
        // drawing. The same holds for the purple and blue arc1 inits.
        pinkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinkPaint.setStrokeCap(Paint.Cap.ROUND);
        pinkPaint.setColor(Color.parseColor("#F84990"));
        pinkPaint.setStrokeWidth(12);
        pinkPaint.setStyle(Paint.Style.STROKE);
        pinkArc1EndAnimator = new ValueAnimator();
        pinkArc1EndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkArc1EndAnimator.setDuration(400);
        // Values run from -90 to 270, a full 360-degree turn that ends where it began.
        pinkArc1EndAnimator.setObjectValues(-90f, 270f);
        pinkArc1EndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkArc1EndAngle = ((float) animation.getAnimatedValue());
            }
        });

        // Sets 120 ms between the pink arc1 end setting off and its start following. With the 400
        // ms end and the 480 ms start, the start angle lands on 270 200 ms after the end does.
        pinkArc1StepAnimator = new ValueAnimator();
        pinkArc1StepAnimator.setFloatValues(0.0f, 1.0f);
        pinkArc1StepAnimator.setDuration(120);
        
        pinkArc1StartAnimator = new ValueAnimator();
        pinkArc1StartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkArc1StartAnimator.setDuration(480);
        pinkArc1StartAnimator.setObjectValues(-90f, 270f);
        pinkArc1StartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkArc1StartAngle = ((float) animation.getAnimatedValue());
            }
        });


    }

    private void initPinkArc2() {
        pinkArc2EndAnimator = new ValueAnimator();
        pinkArc2EndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkArc2EndAnimator.setDuration(400);
        pinkArc2EndAnimator.setObjectValues(-90f, 270f);
        pinkArc2EndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkArc2EndAngle = ((float) animation.getAnimatedValue());
            }
        });

        pinkArc2StepAnimator = new ValueAnimator();
        pinkArc2StepAnimator.setFloatValues(0.0f, 1.0f);
        pinkArc2StepAnimator.setDuration(120);

        pinkArc2StartAnimator = new ValueAnimator();
        pinkArc2StartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkArc2StartAnimator.setDuration(480);
        pinkArc2StartAnimator.setObjectValues(-90f, 270f);
        pinkArc2StartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkArc2StartAngle = ((float) animation.getAnimatedValue());
            }
        });
    }

    private void initPurpleArc1() {
        purplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        purplePaint.setStrokeCap(Paint.Cap.ROUND);
        purplePaint.setColor(Color.parseColor("#784FFF"));
        purplePaint.setStrokeWidth(12);
        purplePaint.setStyle(Paint.Style.STROKE);
        purpleArc1EndAnimator = new ValueAnimator();
        purpleArc1EndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleArc1EndAnimator.setDuration(400);
        purpleArc1EndAnimator.setObjectValues(-90f, 270f);
        purpleArc1EndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleArc1EndAngle = ((float) animation.getAnimatedValue());
            }
        });

        purpleArc1StepAnimator = new ValueAnimator();
        purpleArc1StepAnimator.setFloatValues(0.0f, 1.0f);
        purpleArc1StepAnimator.setDuration(120);

        purpleArc1StartAnimator = new ValueAnimator();
        purpleArc1StartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleArc1StartAnimator.setDuration(480);
        purpleArc1StartAnimator.setObjectValues(-90f, 270f);
        purpleArc1StartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleArc1StartAngle = ((float) animation.getAnimatedValue());
            }
        });
    }

    private void initPurpleArc2() {
        purpleArc2EndAnimator = new ValueAnimator();
        purpleArc2EndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleArc2EndAnimator.setDuration(400);
        purpleArc2EndAnimator.setObjectValues(-90f, 270f);
        purpleArc2EndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleArc2EndAngle = ((float) animation.getAnimatedValue());
            }
        });

        purpleArc2StepAnimator = new ValueAnimator();
        purpleArc2StepAnimator.setFloatValues(0.0f, 1.0f);
        purpleArc2StepAnimator.setDuration(120);

        purpleArc2StartAnimator = new ValueAnimator();
        purpleArc2StartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleArc2StartAnimator.setDuration(480);
        purpleArc2StartAnimator.setObjectValues(-90f, 270f);
        purpleArc2StartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleArc2StartAngle = ((float) animation.getAnimatedValue());
            }
        });
    }

    private void initBlueArc1() {
        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setStrokeCap(Paint.Cap.ROUND);
        bluePaint.setColor(Color.parseColor("#02C0F7"));
        bluePaint.setStrokeWidth(12);
        bluePaint.setStyle(Paint.Style.STROKE);
        blueArc1EndAnimator = new ValueAnimator();
        blueArc1EndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        blueArc1EndAnimator.setDuration(400);
        blueArc1EndAnimator.setObjectValues(-90f, 270f);
        blueArc1EndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueArc1EndAngle = ((float) animation.getAnimatedValue());
            }
        });

        blueArc1StepAnimator = new ValueAnimator();
        blueArc1StepAnimator.setFloatValues(0.0f, 1.0f);
        blueArc1StepAnimator.setDuration(120);

        blueArc1StartAnimator = new ValueAnimator();
        blueArc1StartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Blue start animators take 440 ms, against 480 ms for purple and pink, so blue's tail
        // catches up a little sooner.
        blueArc1StartAnimator.setDuration(440);
        blueArc1StartAnimator.setObjectValues(-90f, 270f);
        blueArc1StartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueArc1StartAngle = ((float) animation.getAnimatedValue());
            }
        });
    }

    private void initBlueArc2() {
        blueArc2EndAnimator = new ValueAnimator();
        blueArc2EndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        blueArc2EndAnimator.setDuration(400);
        blueArc2EndAnimator.setObjectValues(-90f, 270f);
        blueArc2EndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueArc2EndAngle = ((float) animation.getAnimatedValue());
            }
        });

        blueArc2StepAnimator = new ValueAnimator();
        blueArc2StepAnimator.setFloatValues(0.0f, 1.0f);
        // Blue arc2 waits 160 ms instead of 120 before its start angle follows.
        blueArc2StepAnimator.setDuration(160);

        blueArc2StartAnimator = new ValueAnimator();
        blueArc2StartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        blueArc2StartAnimator.setDuration(440);
        blueArc2StartAnimator.setObjectValues(-90f, 270f);
        blueArc2StartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueArc2StartAngle = ((float) animation.getAnimatedValue());
            }
        });
    }

    /**
     * Removes the Animator listeners from pink's start and end animators, but not the update
     * listeners that move the angles; the step animators are left as they are. The purple and blue
     * helpers below do the same.
     */
    private void removePinkListeners() {
        if (pinkArc1EndAnimator != null) {
            pinkArc1EndAnimator.removeAllListeners();
        }
        if (pinkArc1StartAnimator != null) {
            pinkArc1StartAnimator.removeAllListeners();
        }
        if (pinkArc2EndAnimator != null) {
            pinkArc2EndAnimator.removeAllListeners();
        }
        if (pinkArc2StartAnimator != null) {
            pinkArc2StartAnimator.removeAllListeners();
        }
    }

    private void removePurpleListeners() {
        if (purpleArc1EndAnimator != null) {
            purpleArc1EndAnimator.removeAllListeners();
        }
        if (purpleArc1StartAnimator != null) {
            purpleArc1StartAnimator.removeAllListeners();
        }
        if (purpleArc2EndAnimator != null) {
            purpleArc2EndAnimator.removeAllListeners();
        }
        if (purpleArc2StartAnimator != null) {
            purpleArc2StartAnimator.removeAllListeners();
        }
    }

    private void removeBlueListeners() {
        if (blueArc1EndAnimator != null) {
            blueArc1EndAnimator.removeAllListeners();
        }
        if (blueArc1StartAnimator != null) {
            blueArc1StartAnimator.removeAllListeners();
        }
        if (blueArc2EndAnimator != null) {
            blueArc2EndAnimator.removeAllListeners();
        }
        if (blueArc2StartAnimator != null) {
            blueArc2StartAnimator.removeAllListeners();
        }
    }

    /**
     * Does nothing if already running, so repeated calls do not restart the timeline midway.
     */
    public void startLoading() {
        if (!running) {
            running = true;
            // Triggers the first onDraw, which keeps invalidating while running so the arcs redraw
            // every frame.
            invalidate();
            if (animatorSet != null) {
                animatorSet.start();
            }
        }
    }

    /**
     * Angles go back to -90 and running is cleared, so onDraw stops requesting frames.
     */
    public void stopLoading() {
        resetAngles();

        running = false;
        try {
            removePinkListeners();
            removePurpleListeners();
            removeBlueListeners();
            if (animatorSet != null) {
                // AnimatorSet.cancel also calls onAnimationEnd, so the loop listener is removed
                // first. Otherwise it would reset the angles and start the set again.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
                // Attached again so that a later startLoading loops as before.
                animatorSet.addListener(loopListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sweep is the absolute gap between end and start: with end 90 and start -30, the arc
        // begins at -30 and covers 120 degrees clockwise. Arc1s are drawn before arc2s, and within
        // each pass pink, then purple, then blue, so later arcs paint over earlier ones where they
        // overlap.
        canvas.drawArc(arcBounds, pinkArc1StartAngle, Math.abs(pinkArc1EndAngle - pinkArc1StartAngle), false, pinkPaint);
        canvas.drawArc(arcBounds, purpleArc1StartAngle, Math.abs(purpleArc1EndAngle - purpleArc1StartAngle), false, purplePaint);
        canvas.drawArc(arcBounds, blueArc1StartAngle, Math.abs(blueArc1EndAngle - blueArc1StartAngle), false, bluePaint);
        canvas.drawArc(arcBounds, pinkArc2StartAngle, Math.abs(pinkArc2EndAngle - pinkArc2StartAngle), false, pinkPaint);
        canvas.drawArc(arcBounds, purpleArc2StartAngle, Math.abs(purpleArc2EndAngle - purpleArc2StartAngle), false, purplePaint);
        canvas.drawArc(arcBounds, blueArc2StartAngle, Math.abs(blueArc2EndAngle - blueArc2StartAngle), false, bluePaint);
        // Requests the next frame while loading, because the animators only change fields and
        // never invalidate the view.
        if (running) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 100 by 100 view with a 12 px inset gives the rectangle from 12,12 to 88,88.
        arcBounds.set(strokePadding, strokePadding, w - strokePadding, h - strokePadding);
    }
}
