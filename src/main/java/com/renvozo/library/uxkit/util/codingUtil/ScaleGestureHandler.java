/*
 * Scale handler that multiplies its targets' scale on move. A multi-touch move turns the span
 * change into a factor of 1 + delta × scaleSensitivity. A single-pointer move does the same with
 * the distance delta in exclusive mode, and otherwise uses the ratio of current to previous
 * distance through scaleAll. applyScale works per target, honours canScale, and when snapToUnit is
 * set it holds small changes near scale 1 in accumulatedScale, which is reset on each touch down.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

public class ScaleGestureHandler extends GestureHandler {

    private static final String TAG = ScaleGestureHandler.class.getSimpleName();
    /**
     * Turns a span or distance change into a scale change; for example 100 × 0.001 = 0.1, which
     * gives a factor of 1.1.
     */
    private float scaleSensitivity = 0.001f;
    private float scaleTolerance = 0.005f;
    private boolean snapToUnit = false;
    /**
     * Product of the factors held back while a target sits near scale 1 under snapping; reset on
     * down and after being applied.
     */
    private float accumulatedScale = 1.f;

    //MARK -- Constructors

    public ScaleGestureHandler() {
        this(null, 0.001f);
    }

    public ScaleGestureHandler(@Nullable View view) {
        this(view, 0.001f);
    }

    public ScaleGestureHandler(@Nullable View view, float scaleSensitivity) {
        super(view);
        this.scaleSensitivity = scaleSensitivity;
    }

    //MARK -- Internal Implementation

    @Override
    protected boolean acceptsGesture(@NonNull MotionEvent event, @NonNull TouchState state) {
        // Multi-touch requires the state to report scaling; a single touch requires scaleEnabled.
        return (state.isMultiTouch() && state.isScaling()) || (scaleEnabled && state.isSingleTouch());
    }

    private boolean isNearUnit(float scale) {
        // With tolerance 0.005, a scale strictly between 0.99 and 1.01 counts as near 1.
        return Math.abs(scale - 1.f) < scaleTolerance * 2;
    }

    @Override
    protected boolean onTouchDown(@NonNull MotionEvent event, @NonNull TouchState state) {
        accumulatedScale = 1.f;
        return super.onTouchDown(event, state);
    }

    private void scaleTargets(float scale) {
        for (TransformTarget t : targets) {
            t.scaleAll(scale);
        }
    }

    private void applyScale(float scale) {
        boolean shouldCommit = false;
        boolean zeroScale = false;
        float currentScale;
        for (TransformTarget t : targets) {
            currentScale = MatrixUtils.getScale(t.matrix);
            // A target that rejects this factor is skipped entirely.
            if (t.canScale(scale)) {
                zeroScale = isNearUnit(currentScale);
                if (snapToUnit) {
                    if (zeroScale) {
                        // Held-back changes are applied once their product moves more than the
                        // tolerance away from 1; once shouldCommit is set, it stays true for the
                        // later targets in the same call.
                        shouldCommit |= Math.abs(accumulatedScale - 1) > scaleTolerance;
                        if (shouldCommit) {
                            t.scale(accumulatedScale);
                        }
                    } else if (currentScale * scale - 1 < 0) {
                        if (-(currentScale * scale - 1) <= scaleTolerance) {
                            t.scale(1 / currentScale);
                        } else {
                            t.scale(scale);
                        }
                    } else {
                        t.scale(scale);
                    }
                } else {
                    t.scale(scale);
                }
            }
        }
        // zeroScale reflects the last target that accepted the factor.
        if (shouldCommit) {
            accumulatedScale = 1.f;
        } else if (zeroScale) {
            accumulatedScale *= scale;
        }
    }

    @Override
    protected void onPointerDown(@NonNull MotionEvent event, @NonNull TouchState state) {
        super.onPointerDown(event, state);
    }

    @Override
    protected boolean onTouchMove(@NonNull MotionEvent event, @NonNull TouchState state) {
        float deltaScale;
        boolean semidetached = super.onTouchMove(event, state);
        if (acceptsGesture(event, state)) {
            if (state.isMultiTouch()) {
                deltaScale = state.getSpanDelta();
                boolean scaled = deltaScale != 0;
                if (scaled) {
                    // Example: a span growth of 50 with sensitivity 0.001 gives 0.05, so
                    // applyScale receives 1.05; a scaled delta beyond ±1 is divided by 10.
                    deltaScale = deltaScale * scaleSensitivity;
                    if (Math.abs(deltaScale) > 1) {
                        deltaScale /= 10f;
                    }
                    applyScale(deltaScale + 1);
                }
                return scaled || semidetached;
            } else if (!scaleEnabled || event.getPointerId(0) != pointerId) {
                return semidetached;
            } else if (exclusive) {
                deltaScale = state.getDistanceDelta();
                boolean scaled = deltaScale != 0;
                if (scaled) {
                    deltaScale = deltaScale * scaleSensitivity;
                    if (Math.abs(deltaScale) > 1) {
                        deltaScale /= 1f;
                    }
                    applyScale(deltaScale + 1);
                }
                return scaled || semidetached;
            } else {
                // Ratio form: a current distance of 110 after a previous 100 scales targets by 1.1
                // through scaleAll, without the canScale check or snapping.
                float scale = state.getDistance(), newScale = state.getLastDistance();
                boolean scaled = scale != newScale;
                if (scaled) {
                    scaleTargets(scale / newScale);
                }
                return scaled || semidetached;
            }
        }
        return semidetached;
    }

    @Override
    protected void onPointerUp(@NonNull MotionEvent event, @NonNull TouchState state) {
        super.onPointerUp(event, state);
    }
}
