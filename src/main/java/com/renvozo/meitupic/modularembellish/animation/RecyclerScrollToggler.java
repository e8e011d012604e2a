/*
 * Toggles two views according to how far a horizontal RecyclerView has scrolled.
 * attachScrollListener installs a listener that turns a dp threshold built from the Builder's
 * offsets into pixels. On each scroll it compares the horizontal scroll offset and the first
 * visible item position against that threshold, then calls animateShow, hide or showDirectly.
 * Showing fades firstView in while stretching secondView vertically to scaleFactor; hiding makes
 * both invisible at once and resets the scale. The visible flag records the last chosen state and
 * is what isShown reports. Both views and the RecyclerView must be set on the Builder before the
 * listener fires.
 */
package com.renvozo.meitupic.modularembellish.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.library.util.Debug.Debug;

public class RecyclerScrollToggler {
    private static final String TAG = RecyclerScrollToggler.class.getSimpleName();
    private Builder builder;
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    /**
     * Set true as soon as a show starts, not when its animation ends, so further scroll events
     * past the threshold do not restart it.
     */
    private boolean visible;

    public static class Builder {
        /**
         * Defaults give 300 ms animations, a threshold of 6 + 90 - 23 = 73 dp, and a 1.1 vertical
         * scale for secondView.
         */
        int duration = 300;
        View firstView;
        int offsetEnd = 90;
        int offsetHeight = 23;
        int offsetStart = 6;
        RecyclerView recyclerView;
        float scaleFactor = 1.1f;
        View secondView;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setScale(float f) {
            this.scaleFactor = f;
            return this;
        }

        public Builder setDuration(int i) {
            this.duration = i;
            return this;
        }

        public Builder setFirstView(View toggleView) {
            this.firstView = toggleView;
            return this;
        }

        public Builder setOffsetStart(int i) {
            this.offsetStart = i;
            return this;
        }

        public Builder setOffsetEnd(int i) {
            this.offsetEnd = i;
            return this;
        }

        public Builder setSecondView(View offsetView) {
            this.secondView = offsetView;
            return this;
        }

        public Builder setOffsetHeight(int i) {
            this.offsetHeight = i;
            return this;
        }

        public RecyclerScrollToggler build() {
            return new RecyclerScrollToggler(this);
        }
    }

    private RecyclerScrollToggler(Builder builder) {
        this.builder = builder;
    }

    /**
     * cancel stops each animator at its current value and sends onAnimationEnd, which the show
     * listener ignores.
     */
    private void cancelAnimators() {
        if (this.showAnimator != null) {
            this.showAnimator.cancel();
        }
        if (this.hideAnimator != null) {
            this.hideAnimator.cancel();
        }
    }

    /**
     * Jumps straight to the end state of animateShow without animating. updateVisibility uses it
     * when the list is already at item 1 or later.
     */
    private void showDirectly() {
        this.builder.firstView.setVisibility(View.VISIBLE);
        this.builder.secondView.setVisibility(View.VISIBLE);
        this.builder.firstView.setAlpha(1.0f);
        this.builder.secondView.setScaleY(this.builder.scaleFactor);
        this.visible = true;
    }

    private void animateShow() {
        if (this.showAnimator == null) {
            // Animators are built once on first use and then reused. Duration and scaleFactor are
            // read from the Builder at that moment, so later Builder changes do not reach them.
            this.showAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
            this.showAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            this.showAnimator.setDuration((long) this.builder.duration);
            this.showAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    RecyclerScrollToggler.this.builder.firstView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                }
            });
            this.showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Both views become visible as the fade begins. Alpha starts at 0, so
                    // firstView fades in while secondView appears at once.
                    RecyclerScrollToggler.this.builder.firstView.setVisibility(View.VISIBLE);
                    RecyclerScrollToggler.this.builder.secondView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }
            });
        }
        if (this.hideAnimator == null) {
            // Whatever its name, this animator is part of showing: it grows secondView's scaleY
            // from 1 to scaleFactor, for example from 1.0 to 1.1 over 300 ms.
            this.hideAnimator = ValueAnimator.ofFloat(new float[]{1.0f, this.builder.scaleFactor});
            this.hideAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            this.hideAnimator.setDuration((long) this.builder.duration);
            this.hideAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    RecyclerScrollToggler.this.builder.secondView.setScaleY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                }
            });
        }
        this.visible = true;
        // Both animators are cancelled and then started together, so the fade and the stretch run
        // in step from their start values.
        cancelAnimators();
        this.showAnimator.start();
        this.hideAnimator.start();
    }

    private void hide() {
        // Hiding is instant, with no reverse animation. Cancelling afterwards stops any show still
        // running, so it cannot keep changing alpha or scale.
        this.builder.firstView.setVisibility(View.INVISIBLE);
        this.builder.secondView.setVisibility(View.INVISIBLE);
        this.builder.secondView.setScaleY(1.0f);
        this.visible = false;
        cancelAnimators();
    }

    public void attachScrollListener() {
        // Each call adds another listener, with its own scrollOffset and threshold.
        this.builder.recyclerView.addOnScrollListener(new OnScrollListener() {
            int scrollOffset;
            // Computed once, when the listener is created: (offsetStart + offsetEnd -
            // offsetHeight) dp in pixels. For example, (6 + 90 - 23) = 73 dp, which is 219 px at
            // density 3.
            int threshold = ((int) TypedValue.applyDimension(1, (float) ((RecyclerScrollToggler.this.builder.offsetStart + RecyclerScrollToggler.this.builder.offsetEnd) - RecyclerScrollToggler.this.builder.offsetHeight), RecyclerScrollToggler.this.builder.recyclerView.getResources().getDisplayMetrics()));

            void updateVisibility(int firstVisiblePosition) {
                // Past the threshold while hidden, the views show with animation. An offset
                // exactly equal to the threshold matches neither of the first two branches.
                if (this.scrollOffset > this.threshold && !RecyclerScrollToggler.this.isShown()) {
                    Debug.log(TAG, "show");
                    RecyclerScrollToggler.this.animateShow();
                } else if (this.scrollOffset < this.threshold && RecyclerScrollToggler.this.isShown() && firstVisiblePosition < 1) {
                    Debug.log(TAG, "hide");
                    RecyclerScrollToggler.this.hide();
                } else if (!RecyclerScrollToggler.this.isShown() && firstVisiblePosition >= 1) {
                    Debug.log(TAG, "showDirectly");
                    RecyclerScrollToggler.this.showDirectly();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the list's total horizontal scroll position, not the per-event dx.
                this.scrollOffset = recyclerView.computeHorizontalScrollOffset();
                Debug.log(TAG, "threshold:" + this.threshold + "scrollOffset: " + this.scrollOffset);
                // The cast throws ClassCastException unless the layout manager is a
                // LinearLayoutManager. findFirstVisibleItemPosition returns -1 when nothing is
                // visible, which counts as under 1.
                updateVisibility(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        });
    }

    public boolean isShown() {
        return this.visible;
    }
}
