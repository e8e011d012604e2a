/*
 * Vertical number picker drawn on a canvas. Items come from a NumericWheelAdapter, and a drag or
 * scrollToItem moves a pixel offset. A short ValueAnimator then carries that offset to a
 * whole-item multiple. When the animation ends, settle folds the offset into currentItem and
 * resets it to zero, so currentItem plus offset always describe the position. Listeners hear a
 * start when a drag or animation begins and a finish once it has settled. Every index passes
 * through normalize, which wraps for cyclic wheels and clamps otherwise.
 */
package com.renvozo.library.uxkit.widget.date.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the current item sits in the middle with its neighbours above and below;
 * dragging scrolls it and it settles on the nearest item. A cyclic wheel wraps around.
 */
public class WheelView extends View {

    /**
     * Rows that fit in the view; itemHeight gives each one a fifth of the height.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private NumericWheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    /** Scroll offset in pixels from the current item, positive when dragged down. */
    private float offset;
    /**
     * Y of the previous touch event, so each move adds only the change since then.
     */
    private float lastY;
    /**
     * Running snap animation, kept so a new touch or scroll can cancel it; cancelling fires
     * onAnimationEnd, which runs settle.
     */
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Scaled density, so the text follows the user's font-size setting.
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF333333);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the current item inside the new range, e.g. item 30 with a 28-item adapter becomes
        // 27.
        currentItem = Math.min(currentItem, adapter.getItemsCount() - 1);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps without animation or listener calls and drops any partial drag offset.
     */
    public void setCurrentItem(int index) {
        currentItem = normalize(index);
        offset = 0;
        invalidate();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Moves to the item, animated or at once; outside the range a cyclic wheel wraps and a plain
     * one stops at its end.
     */
    public void scrollToItem(int index, boolean animated) {
        // Cancelling first lets settle fold a running animation into currentItem, so the steps
        // below are counted from a whole item.
        if (animator != null) {
            animator.cancel();
        }
        int target = normalize(index);
        if (!animated) {
            // The instant path reports only a finish, with no matching start.
            setCurrentItem(target);
            notifyFinished();
            return;
        }
        // Item distance to travel; e.g. from item 2 to 5 the steps are 3, so with 40 px items the
        // offset animates to -120 px, which settle turns back into +3 items.
        int steps = target - currentItem;
        if (cyclic && adapter != null) {
            int count = adapter.getItemsCount();
            int wrapped = index - currentItem;
            if (Math.abs(wrapped) < Math.abs(steps)) {
                steps = wrapped;
            }
            // Keeps the trip within one full turn of the wheel.
            steps = Math.max(-count, Math.min(count, steps));
        }
        animateTo(offset - steps * itemHeight());
    }

    /**
     * Maps any index into range. A cyclic wheel wraps, so -1 with 12 items gives ((-1 % 12) + 12)
     * % 12 = 11. A plain wheel clamps to 0..count-1, and no adapter or no items gives 0.
     */
    private int normalize(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * At least 1 px, so divisions by it never hit zero before layout gives the view a height.
     */
    private float itemHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
    }

    private void notifyStarted() {
        for (WheelScrollListener l : scrollingListeners) {
            l.onScrollingStarted(this);
        }
    }

    private void notifyFinished() {
        for (WheelScrollListener l : scrollingListeners) {
            l.onScrollingFinished(this);
        }
    }

    /**
     * Animates the offset to the given value, then moves the current item by whole items.
     */
    private void animateTo(float targetOffset) {
        if (animator != null) {
            animator.cancel();
        }
        notifyStarted();
        animator = ValueAnimator.ofFloat(offset, targetOffset);
        animator.setDuration(200);
        // Each frame stores the animated offset and redraws; onDraw turns it into rows.
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                settle();
            }
        });
        animator.start();
    }

    /**
     * Converts the offset into whole items, then clears it and reports the finish; e.g. offset 80
     * with 40 px items is 2 steps, so the current item moves back by 2.
     */
    private void settle() {
        int steps = Math.round(offset / itemHeight());
        currentItem = normalize(currentItem - steps);
        offset = 0;
        invalidate();
        notifyFinished();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                lastY = event.getY();
                notifyStarted();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offset grows with the finger's movement; it is positive while dragging down,
                // which brings earlier items to the centre.
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest whole item: with 40 px items, an offset of 50 rounds to 1
                // item and animates to 40, so settle moves back one item.
                animateTo(Math.round(offset / itemHeight()) * itemHeight());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        float h = itemHeight();
        // shift is the whole items already scrolled and rest the leftover, between -h/2 and h/2;
        // e.g. offset 50 with h 40 gives shift 1 and rest 10.
        int shift = Math.round(offset / h);
        float rest = offset - shift * h;
        // Baseline that puts the text's vertical middle at half the view height; ascent is
        // negative, so this moves the baseline below the centre.
        float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // One extra row beyond the five visible on each side fills the edge that a partial scroll
        // exposes.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem - shift + i;
            // A plain wheel leaves blank rows past its ends instead of wrapping.
            if (!cyclic && (index < 0 || index >= adapter.getItemsCount())) {
                continue;
            }
            // The centre row is fully opaque and the others are faded.
            paint.setAlpha(i == 0 ? 255 : 120);
            canvas.drawText(adapter.getItem(normalize(index)), getWidth() / 2f, centerY + i * h + rest, paint);
        }
    }
}
