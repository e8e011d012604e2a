/*
 * Base of a tree of touch handlers that turn MotionEvents into changes on shared TransformTarget
 * objects. handleTouchWithDuration sends each event, by its masked action, to the down, move or
 * pointer hook, and every hook passes the event on to the child handlers from last to first; on up
 * or cancel it instead builds animators that settle targets back inside their bounds. addChild,
 * addTargetRecursive and setFlags carry targets and flags down the tree. A child added through
 * addChild stops resetting targets on down, so only the root resets them. Subclasses decide
 * through acceptsGesture which gestures they take.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GestureHandler {

    private static final String TAG = GestureHandler.class.getSimpleName();
    protected boolean rotateEnabled = false;
    protected boolean scaleEnabled = false;
    protected boolean exclusive = false;
    protected boolean moveEnabled = false;
    protected int pointerId;
    protected List<GestureHandler> children;
    protected List<TransformTarget> targets = new ArrayList<>();
    /**
     * Helpers are made per target in addTarget only when a view was present and the target has
     * translation or scale bounds; buildAnimators applies the change directly for a target that
     * has no helper.
     */
    protected Map<TransformTarget, TranslateAnimator> translateAnimators = new HashMap<>();
    protected Map<TransformTarget, ScaleAnimator> scaleAnimators = new HashMap<>();
    private boolean interceptEnabled;
    private boolean resetOnDown = true;
    private boolean animationEnabled;
    /**
     * Held weakly so the handler does not keep the view alive; once the view is cleared,
     * buildAnimators stops animating and corrects targets in place.
     */
    private WeakReference<View> viewRef;

    //MARK -- Constructors

    public GestureHandler() {
        this(null);
    }

    public GestureHandler(@Nullable View view) {
        // With every field default false this evaluates to false; setFlags recomputes it with the
        // same formula.
        interceptEnabled = (!moveEnabled && rotateEnabled) || (!exclusive && scaleEnabled);
        animationEnabled = true;
        pointerId = -1;
        children = new ArrayList<>();
        // The reference itself is never null, so viewRef.get() in buildAnimators is safe to call
        // even when no view was given.
        viewRef = view != null ? new WeakReference<View>(view) : new WeakReference<View>(null);
    }

    /**
     * Subclass onTouchMove checks this before changing targets, and handleTouchBy calls it
     * directly.
     */
    protected abstract boolean acceptsGesture(@NonNull MotionEvent event, @NonNull TouchState state);

    /**
     * 负责响应手势事件。返回子 handler 是否要此事件。
     * 处理 MotionEvent::ACTION_DOWN 事件，记录首个触点 id，并在需要时复位 TransformTarget。
     */
    @CallSuper
    protected boolean onTouchDown(@NonNull MotionEvent event, @NonNull TouchState state) {
        boolean shouldProcess = false;
        if (children != null && !children.isEmpty()) {
            // Children are visited from last added to first; putting shouldProcess second in the
            // OR means every child still gets the call after one has claimed it.
            for (int i = children.size() - 1; i >= 0; --i) {
                GestureHandler child = children.get(i);
                if (child != null) {
                    shouldProcess = child.onTouchDown(event, state) || shouldProcess;
                }
            }
        }
        // Records the first pointer's id; subclasses later ignore single-touch moves whose first
        // pointer has a different id.
        pointerId = event.getPointerId(0);
        // Only handlers not added through addChild reset here, so targets shared across the tree
        // are reset once per gesture, not once by every handler.
        if (resetOnDown) {
            resetTargets();
        }
        return shouldProcess;
    }

    /**
     * 负责响应手势事件。
     * 处理 MotionEvent::ACTION_POINTER_DOWN 事件，并转发给子 handler。
     */
    @CallSuper
    protected void onPointerDown(@NonNull MotionEvent event, @NonNull TouchState state) {
        if (children != null && !children.isEmpty()) {
            for (int i = children.size() - 1; i >= 0; --i) {
                GestureHandler child = children.get(i);
                if (child != null) {
                    child.onPointerDown(event, state);
                }
            }
        }
    }

    /**
     * 负责响应手势事件。返回是否要此事件。
     * 处理 MotionEvent::ACTION_MOVE 事件。
     */
    @CallSuper
    protected boolean onTouchMove(@NonNull MotionEvent event, @NonNull TouchState state) {
        boolean shouldIntercept = false;
        // Finishes targets on each move when intercepting is on, but only in a root handler,
        // because addChild clears resetOnDown on children.
        if (interceptEnabled && resetOnDown) {
            finishTargets(moveEnabled);
        }
        if (children != null && !children.isEmpty()) {
            for (int i = children.size() - 1; i >= 0; --i) {
                GestureHandler child = children.get(i);
                if (child != null) {
                    shouldIntercept = child.onTouchMove(event, state) || shouldIntercept;
                }
            }
        }
        return shouldIntercept;
    }

    /**
     * 负责响应手势事件。
     * 处理 MotionEvent::ACTION_POINTER_UP 事件，并转发给子 handler。
     */
    @CallSuper
    protected void onPointerUp(@NonNull MotionEvent event, @NonNull TouchState state) {
        if (children != null && !children.isEmpty()) {
            for (int i = children.size() - 1; i >= 0; --i) {
                GestureHandler child = children.get(i);
                if (child != null) {
                    child.onPointerUp(event, state);
                }
            }
        }
    }

    /**
     * Copies the parent's current targets into the child first; targets added later reach the
     * child only through addTargetRecursive. Returns this for chaining.
     */
    public GestureHandler addChild(GestureHandler child) {
        for (TransformTarget target : targets) {
            child.addTarget(target);
        }
        children.add(child);
        child.setResetOnDown(false);
        return this;
    }

    public List<AnimatorSet> handleTouch(@NonNull MotionEvent event, @NonNull TouchState state) {
        // 150 ms settle animation, or 0 so that bounds corrections are applied at once.
        final long duration = animationEnabled ? 150 : 0;
        return handleTouchWithDuration(event, state, duration);
    }

    @Nullable
    public List<AnimatorSet> handleTouchWithDuration(@NonNull MotionEvent event, @NonNull TouchState state, long duration) {
        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match their cases whichever pointer caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event, state);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event, state);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only up and cancel produce a result, and it is null when animation is disabled;
                // every other action returns null after its hook runs.
                return buildAnimators(event, state, animationEnabled ? duration : 0);
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event, state);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event, state);
                break;
        }
        return null;
    }

    public void resetTargets() {
        for (TransformTarget t : targets) {
            if (t != null) {
                t.reset();
            }
        }
    }

    public void setResetOnDown(boolean resetOnDown) {
        this.resetOnDown = resetOnDown;
    }

    public void setTouchFlags(boolean isRotateEnabled, boolean isScaleEnabled) {
        setFlags(isRotateEnabled, false, isScaleEnabled, false);
    }

    public void setFlags(boolean isRotateEnabled, boolean isMoveEnabled, boolean isScaleEnabled, boolean isExclusive) {
        rotateEnabled = isRotateEnabled;
        moveEnabled = isMoveEnabled;
        scaleEnabled = isScaleEnabled;
        exclusive = isExclusive;
        // Intercept when rotating without move, or when scaling outside exclusive mode; for
        // example rotate on and move off gives true whatever the scale flag is.
        interceptEnabled = (!moveEnabled && rotateEnabled) || (!exclusive && scaleEnabled);
        if (children != null && !children.isEmpty()) {
            for (int i = children.size() - 1; i >= 0; --i) {
                GestureHandler child = children.get(i);
                if (child != null) {
                    // Children get the same four flags, so the whole tree shares one mode.
                    child.setFlags(rotateEnabled, moveEnabled, scaleEnabled, exclusive);
                }
            }
        }
    }

    /**
     * Asks the first matching handler whether it accepts the event, checking this one first and
     * then the direct children in order; grandchildren are not searched, and false is returned
     * when none match.
     */
    public boolean handleTouchBy(@NonNull MotionEvent event, @NonNull TouchState state, Class<? extends GestureHandler> clazz) {
        if (clazz.isInstance(this)) {
            return acceptsGesture(event, state);
        }
        for (GestureHandler child : children) {
            if (clazz.isInstance(child)) {
                return child.acceptsGesture(event, state);
            }
        }
        return false;
    }

    /**
     * Returns true if the given {@link TransformTarget} is registered to this
     * gesture listener's targets.
     *
     * @param target The {@link TransformTarget} to query for membership.
     * @return true if the specified target is a member of this gesture listener's
     * targets. False otherwise
     */
    public boolean containsTarget(TransformTarget target) {
        // Membership goes through List.contains, so it follows TransformTarget's equals.
        return targets.contains(target);
    }

    @CallSuper
    protected final List<AnimatorSet> buildAnimators(@NonNull MotionEvent event, @NonNull TouchState state, @IntRange(from = 0) long duration) {
        // Null when animation is off; callers then get null, and every correction is applied
        // directly to the targets.
        List<AnimatorSet> animators = animationEnabled ? new ArrayList<AnimatorSet>() : null;
        float finalScale, currentScale;
        float[] tempArray = new float[2];
        ValueAnimator scaleAnimator, translateAnimator;
        for (TransformTarget target : targets) {
            final TransformTarget.TransformConstraints constraints = target.constraints;
            // Animation needs a live view, a positive duration and animatable constraints;
            // otherwise the target is corrected in place below.
            final boolean processAnimation = animationEnabled && viewRef.get() != null && duration > 0 && constraints.isAnimatable();
            final AnimatorSet animatorSet = processAnimation ? new AnimatorSet().setDuration(duration) : null;
            currentScale = MatrixUtils.getScale(target.matrix);
            finalScale = currentScale;
            // Handle scaling maximum and minimal scale.
            if (constraints.hasScaleBounds()) {
                // Clamp example: with min 1 and max 4, a current scale of 0.5 becomes 1; a current
                // scale of 2.5 is left alone, and nothing is committed for it.
                float min = constraints.minScale(), max = constraints.maxScale();
                if (currentScale < min) {
                    finalScale = min;
                } else if (currentScale > max) {
                    finalScale = max;
                }
            }
            scaleAnimator = null;
            if (finalScale != currentScale) {
                if (processAnimation) {
                    ScaleAnimator scaleAnimatorHelper = scaleAnimators.get(target);
                    if (scaleAnimatorHelper != null) {
                        scaleAnimator = scaleAnimatorHelper.scaleTo(finalScale).create(null);
                    }
                }
                // With no animator, the ratio is applied at once; for example 1 / 0.5 = 2 doubles
                // a scale of 0.5 to reach 1.
                if (scaleAnimator == null) {
                    // Send TransformTarget .scale()
                    target.scale(finalScale / currentScale);
                }
                // Send TransformTarget .commit()
                target.commit();
            }
            translateAnimator = null;
            if (constraints.hasTranslationBounds()) {
                // Asks the constraints for the offset from (0,0) that brings the target inside its
                // translation bounds; a zero pair means it is already inside.
                constraints.clampTranslation(0, 0, tempArray);
                if (tempArray[0] != 0 || tempArray[1] != 0) {
                    if (processAnimation) {
                        TranslateAnimator translateAnimatorHelper = translateAnimators.get(target);
                        if (translateAnimatorHelper != null) {
                            translateAnimator = translateAnimatorHelper.translateTo(tempArray[0], tempArray[1]).create(null);
                        }
                    }
                    if (translateAnimator == null) {
                        target.translate(tempArray[0], tempArray[1]);
                    }
                }
            }
            // An AnimatorSet is kept and started only when at least one animator was built for
            // this target.
            if (animators != null && animatorSet != null && (scaleAnimator != null || translateAnimator != null)) {
                animators.add(animatorSet);
                if (scaleAnimator != null && translateAnimator != null) {
                    animatorSet.playTogether(scaleAnimator, translateAnimator);
                } else if (scaleAnimator == null) {
                    animatorSet.play(translateAnimator);
                } else {
                    animatorSet.play(scaleAnimator);
                }

                animatorSet.start();
            }
        }
        return animators;
    }

    /**
     * Duplicates are ignored. Helpers are built only if the view exists when the target is added,
     * so a target added while the view is gone never animates.
     */
    void addTarget(@NonNull TransformTarget target) {
        if (!containsTarget(target)) {
            targets.add(target);
            View view = viewRef != null ? viewRef.get() : null;
            if (animationEnabled && view != null) {
                if (target.constraints.hasScaleBounds()) {
                    scaleAnimators.put(target, new ScaleAnimator(target, view));
                }
                if (target.constraints.hasTranslationBounds()) {
                    translateAnimators.put(target, new TranslateAnimator(target, view));
                }
            }
        }
    }

    public void finishTargets(boolean exclusive) {
        for (TransformTarget t : targets) {
            if (t != null) {
                t.finish();
            }
        }
    }

    /**
     * Adds the target to this handler and all of its descendants.
     */
    public GestureHandler addTargetRecursive(TransformTarget target) {
        // Adds the target here first, then to the children from last to first; addTarget skips
        // duplicates, so a target already copied by addChild is not added twice.
        addTarget(target);
        if (children != null && !children.isEmpty()) {
            for (int i = children.size() - 1; i >= 0; --i) {
                GestureHandler child = children.get(i);
                if (child != null) {
                    child.addTargetRecursive(target);
                }
            }
        }
        return this;
    }
}
