/*
 * Wraps a Matrix that gesture handlers and settle animators change in place. Alongside it sit a
 * TransformState (pivot centre, viewport, scale) and TransformConstraints (minimum scale, viewport
 * fill), which the constructor binds back to this target. Translate, scale and rotate all
 * post-multiply, so each acts in screen space on top of the current transform. A running settle
 * animator is tracked so a new gesture can cancel it with reset() or jump it to its end with
 * finish(), and commit() pushes the matrix to an optional linked target with its translation
 * scaled.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.animation.Animator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A matrix that gesture handlers move, scale and rotate, with the constraints it is brought back
 * within on release. Scale and rotation pivot on the state's centre, which follows translations.
 */
public class TransformTarget {

    public final TransformConstraints constraints;
    public final Matrix matrix;
    public final TransformState state = new TransformState();
    private final String name;
    @Nullable
    private TransformTarget linked;
    /**
     * Multiplier for the translation copied on commit; the scale and rotation entries are copied
     * as they are.
     */
    private float linkFactor = 1f;
    @Nullable
    Animator runningAnimator;

    public TransformTarget(@NonNull TransformConstraints constraints, @NonNull Matrix matrix, String name) {
        this.constraints = constraints;
        this.matrix = matrix;
        this.name = name;
        // Binds the constraints to this target, whose state and matrix clampTranslation reads; a
        // constraints object shared by two targets stays bound to the later one.
        constraints.owner = this;
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        // Moving the centre with the matrix keeps later scale and rotation pivots on the content.
        state.centerX += dx;
        state.centerY += dy;
    }

    public void scale(float factor) {
        // Points at the state centre stay put: a factor of 2 about (50, 50) sends (60, 50) to (70,
        // 50).
        matrix.postScale(factor, factor, state.centerX, state.centerY);
    }

    /** Scales the whole scene, content and its offset, about the viewport centre. */
    public void scaleAll(float factor) {
        // An empty viewport, the default, falls back to scaling about the state centre.
        if (state.viewport.isEmpty()) {
            scale(factor);
        } else {
            matrix.postScale(factor, factor, state.viewport.centerX(), state.viewport.centerY());
        }
    }

    public void rotate(float degrees) {
        matrix.postRotate(degrees, state.centerX, state.centerY);
    }

    /** False when the factor would shrink content that must fill its viewport below the fill scale. */
    public boolean canScale(float factor) {
        // A zero or negative factor would collapse or flip the content, so it is refused.
        if (factor <= 0) {
            return false;
        }
        ViewportFill fill = constraints.fill;
        // Example: current scale 1.2 times factor 0.8 is 0.96, refused when fill.minScale is 1.
        // Without a fill, or with keepViewportFilled off, any positive factor passes;
        // constraints.minScale is not consulted.
        return fill == null || !constraints.keepViewportFilled
                || MatrixUtils.getScale(matrix) * factor >= fill.minScale;
    }

    /** A new gesture takes over: a settle animation still running is dropped where it is. */
    public void reset() {
        if (runningAnimator != null) {
            // Cancelling still fires onAnimationEnd, so the endWith listener commits the target at
            // its current mid-animation matrix.
            runningAnimator.cancel();
            runningAnimator = null;
        }
    }

    /** Brings a settle animation still running to its end at once. */
    public void finish() {
        if (runningAnimator != null) {
            Animator a = runningAnimator;
            // Cleared before end(), so the end listener's identity check fails and only its commit
            // runs; end() first jumps the animator to its final value.
            runningAnimator = null;
            a.end();
        }
    }

    /** Copies this matrix to the linked target, its translation times the link factor. */
    public void commit() {
        if (linked != null) {
            // All nine values are copied, replacing whatever the linked matrix held: with a factor
            // of 0.5, a translation of (40, 20) becomes (20, 10).
            float[] v = new float[9];
            matrix.getValues(v);
            v[Matrix.MTRANS_X] *= linkFactor;
            v[Matrix.MTRANS_Y] *= linkFactor;
            linked.matrix.setValues(v);
        }
    }

    /**
     * The target follows this one on commit; its state scale becomes the factor between the two
     * spaces, by which callers convert translations for it.
     */
    public void linkTarget(@Nullable TransformTarget target, float factor) {
        // Passing null unlinks; the previously linked target's state scale keeps its old value.
        linked = target;
        linkFactor = factor;
        if (target != null) {
            target.state.scale = factor;
        }
    }

    public void setFillConstraint(@Nullable ViewportFill fill) {
        constraints.fill = fill;
    }

    /**
     * NaN, the default, means no bound; see hasScaleBounds.
     */
    public void setMinScale(float minScale) {
        constraints.minScale = minScale;
    }

    @Override
    public String toString() {
        return "TransformTarget(" + name + ")";
    }

    public static class TransformState {
        float centerX;
        float centerY;
        /**
         * Stays 1 unless another target links to this one through linkTarget.
         */
        float scale = 1f;
        float baseScale = 1f;
        /**
         * Empty until setViewport is called; while it is empty, scaleAll and clampTranslation fall
         * back to the state centre.
         */
        final RectF viewport = new RectF();

        public void setCenter(float x, float y) {
            centerX = x;
            centerY = y;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScale() {
            return scale;
        }

        public void setViewport(RectF viewport) {
            // Copies the values, so later changes to the caller's RectF do not reach this state.
            this.viewport.set(viewport);
        }

        public void setBaseScale(float baseScale) {
            this.baseScale = baseScale;
        }
    }

    /** Content of contentWidth x contentHeight, centred in the viewport, must cover it. */
    public static class ViewportFill {
        final float viewportWidth;
        final float viewportHeight;
        final float contentWidth;
        final float contentHeight;
        /**
         * Lowest matrix scale canScale allows while keepViewportFilled is on.
         */
        final float minScale;

        public ViewportFill(float viewportWidth, float viewportHeight, float contentWidth,
                float contentHeight, float minScale) {
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            this.minScale = minScale;
        }
    }

    public static class TransformConstraints {
        TransformTarget owner;
        /**
         * Read only by isAnimatable.
         */
        boolean onScreen;
        boolean keepViewportFilled;
        /**
         * NaN stands for unset; minScale() reports it as 0.
         */
        float minScale = Float.NaN;
        ViewportFill fill;

        public TransformConstraints setOnScreen(boolean onScreen) {
            this.onScreen = onScreen;
            return this;
        }

        public TransformConstraints setKeepViewportFilled(boolean keepViewportFilled) {
            this.keepViewportFilled = keepViewportFilled;
            return this;
        }

        /** Only what is shown on screen settles with an animation. */
        public boolean isAnimatable() {
            return onScreen;
        }

        public boolean hasScaleBounds() {
            return !Float.isNaN(minScale);
        }

        public float minScale() {
            return Float.isNaN(minScale) ? 0f : minScale;
        }

        public float maxScale() {
            // No upper bound is kept; the result is always Float.MAX_VALUE.
            return Float.MAX_VALUE;
        }

        public boolean hasTranslationBounds() {
            return fill != null;
        }

        /**
         * Writes into out the shift that brings the content, moved by (dx, dy), back over the
         * viewport: zero on an axis where it already covers it.
         */
        public void clampTranslation(float dx, float dy, float[] out) {
            // Zeroed first, so a missing fill or owner yields no shift.
            out[0] = 0;
            out[1] = 0;
            if (fill == null || owner == null) {
                return;
            }
            TransformState st = owner.state;
            RectF view = new RectF(st.viewport);
            if (view.isEmpty()) {
                // Without a viewport, a rectangle of the fill's viewport size is centred on the
                // state centre.
                view.set(0, 0, fill.viewportWidth, fill.viewportHeight);
                view.offset(st.centerX - view.centerX(), st.centerY - view.centerY());
            }
            RectF content = new RectF(0, 0, fill.contentWidth, fill.contentHeight);
            // The untransformed content is placed centred in the view before the matrix maps it.
            content.offset(view.centerX() - content.centerX(), view.centerY() - content.centerY());
            owner.matrix.mapRect(content);
            // The shift is measured after applying the proposed move (dx, dy).
            content.offset(dx, dy);
            // Example: view 0..100 and mapped content -10..110 moved by dx 30 give 20..140; the
            // left edge is inside the view, so out[0] is -20.
            out[0] = shift(content.left, content.right, view.left, view.right);
            out[1] = shift(content.top, content.bottom, view.top, view.bottom);
        }

        private static float shift(float start, float end, float viewStart, float viewEnd) {
            // The start edge is checked first, so content narrower than the view on an axis is
            // pulled to the start edge, not centred.
            if (start > viewStart) {
                return viewStart - start;
            }
            if (end < viewEnd) {
                return viewEnd - end;
            }
            return 0;
        }
    }
}
