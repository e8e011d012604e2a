/*
 * Rotation handler that turns angle changes, in degrees, into rotations of its targets on move.
 * With multi-touch it uses the state's rotation delta. With one pointer it uses the change in
 * pointer angle, or in exclusive mode the angle delta, unless the distance has dropped below a
 * fifth of its last value. When snapping is on, zero angle is sticky: small turns starting from
 * zero wait in pendingRotation until they pass snapThreshold, and results within the threshold of
 * zero are pulled onto zero. pendingRotation is cleared on every touch down.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

public class RotateGestureHandler extends GestureHandler {

    private static final String TAG = RotateGestureHandler.class.getSimpleName();

    /**
     * In degrees; by default snapping acts within ±2° of zero.
     */
    private float snapThreshold = 2;
    private boolean snapEnabled = false;
    /**
     * Degrees collected while a target sits at zero angle under snapping; cleared on down or once
     * applied.
     */
    private float pendingRotation = 0.f;

    //MARK -- Constructors
    public RotateGestureHandler() {
    }

    public RotateGestureHandler(@Nullable View view) {
        super(view);
    }

    //MARK -- Internal Implementation
    @Override
    protected boolean acceptsGesture(@NonNull MotionEvent event, @NonNull TouchState state) {
        // Multi-touch requires the state to report rotating; a single touch requires
        // rotateEnabled.
        return (state.isMultiTouch() && state.isRotating()) || (rotateEnabled && state.isSingleTouch());
    }

    public RotateGestureHandler setSnapEnabled(boolean isSnapEnabled) {
        snapEnabled = isSnapEnabled;
        return this;
    }

    @Override
    protected boolean onTouchDown(@NonNull MotionEvent event, @NonNull TouchState state) {
        pendingRotation = 0;
        return super.onTouchDown(event, state);
    }

    /**
     * Snapping variant used by multi-touch and exclusive single-touch moves. queueRotation ends up
     * reflecting only the last target in the list, and pendingRotation carries over from one move
     * event to the next.
     */
    private void accumulateRotation(float deltaRotation) {
        boolean queueRotation = false, didUpdate = false;
        for (TransformTarget t : targets) {
            if (snapEnabled) {
                float rotation = MatrixUtils.getRotation(t.matrix);
                if (queueRotation = MatrixUtils.isZeroAngle(rotation)) {
                    // Handle queued rotation
                    if (Math.abs(pendingRotation) > snapThreshold) {
                        t.rotate(pendingRotation);
                        didUpdate = true;
                    }
                } else {
                    rotation = MatrixUtils.normalizeAngle(rotation + deltaRotation);
                    // Folds angles above 180 to negative, so 359 becomes -1 and the threshold test
                    // works the same on both sides of zero.
                    if (rotation > 180) rotation -= 360;
                    if (Math.abs(rotation) > snapThreshold) {
                        t.rotate(deltaRotation);
                    } else {
                        // The final angle is within threshold, so this rotates by the delta minus
                        // that angle, as rotateTargets does.
                        t.rotate(deltaRotation - rotation);
                    }
                }
            } else {
                t.rotate(deltaRotation);
            }
        }
        if (didUpdate) {
            pendingRotation = 0;
        } else if (queueRotation) {
            pendingRotation += deltaRotation;
        }
    }

    /**
     * 负责响应手势事件。
     * 处理 MotionEvent::ACTION_POINTER_DOWN 事件。
     */
    @Override
    protected void onPointerDown(@NonNull MotionEvent event, @NonNull TouchState state) {
        super.onPointerDown(event, state);
    }

    @Override
    protected boolean onTouchMove(@NonNull MotionEvent event, @NonNull TouchState state) {
        // The parent runs first, finishing targets and passing the event to children; its result
        // is ORed into the return value.
        boolean frozen = super.onTouchMove(event, state);
        if (acceptsGesture(event, state)) {
            if (state.isMultiTouch()) {
                // getRotationDelta gives radians; it is converted because targets are rotated in
                // degrees.
                float deltaRotateAngle = (float) Math.toDegrees(state.getRotationDelta());
                boolean rotated = deltaRotateAngle != 0;
                if (rotated) {
                    accumulateRotation(deltaRotateAngle);
                }
                return rotated || frozen;
            } else if (rotateEnabled) {
                // Ignores moves whose first pointer is not the one recorded on down.
                if (event.getPointerId(0) != pointerId) {
                    return frozen;
                }
                if (!exclusive) {
                    // Without exclusive mode, targets rotate by the change in pointer angle; for
                    // example 30° to 34° rotates them by 4°.
                    float rotate = (float) Math.toDegrees(state.getLastAngle());
                    float newRotate = (float) Math.toDegrees(state.getAngle());
                    boolean rotated = rotate != newRotate;
                    if (rotated) {
                        rotateTargets(newRotate - rotate);
                    }
                    return rotated || frozen;
                } else if (state.getDistance() < state.getLastDistance() / 5) {
                    // 当前距离小于上次距离的五分之一时不处理旋转
                    return false;
                } else {
                    float rotateDetectAngle = (float) Math.toDegrees(state.getAngleDelta());
                    boolean rotated = rotateDetectAngle != 0;
                    if (rotated) {
                        accumulateRotation(rotateDetectAngle);
                    }
                    return rotated || frozen;
                }
            }
        }
        // When the gesture is not accepted, this returns false even if children claimed the move.
        return false;
    }

    /**
     * Snap rule: at zero angle, moves no larger than snapThreshold are dropped; otherwise a result
     * within threshold of zero is pulled onto zero via deltaRotation - finalRotation.
     */
    private void rotateTargets(float deltaRotation) {
        // rotation 初始角度，increment 角度改变量，finalRotation 最终角度
        float rotation, increment, finalRotation;
        // Example with threshold 2: a target at 1° with delta -3 commits because |delta| > 2; the
        // final angle -2 lies within the threshold, so the increment is -3 - (-2) = -1, which
        // lands exactly on 0.
        boolean shouldCommit;
        for (TransformTarget t : targets) {
            Matrix matrix = t.matrix;
            TransformTarget.TransformConstraints constraints = t.constraints;
            shouldCommit = false;
            if (snapEnabled) {
                rotation = MatrixUtils.getRotation(matrix);
                shouldCommit = !MatrixUtils.isZeroAngle(rotation) || Math.abs(deltaRotation) > snapThreshold;
                finalRotation = MatrixUtils.normalizeAngle(rotation + deltaRotation);
                if (finalRotation > 180) finalRotation -= 360;
                increment = Math.abs(finalRotation) > snapThreshold
                        ? deltaRotation
                        : deltaRotation - finalRotation;
                if (shouldCommit) {
                    t.rotate(increment);
                }
            } else {
                t.rotate(deltaRotation);
            }
        }
    }

    /**
     * 负责响应手势事件。
     * 处理 MotionEvent::ACTION_POINTER_UP 事件。
     */
    @Override
    protected void onPointerUp(@NonNull MotionEvent event, @NonNull TouchState state) {
        super.onPointerUp(event, state);
    }

}
