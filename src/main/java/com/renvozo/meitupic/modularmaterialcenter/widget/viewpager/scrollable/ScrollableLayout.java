/*
 * Moves its own content by scrollY, kept between 0 and the header's height. onMeasure gives the
 * last child the full layout height. onInterceptTouchEvent decides on each move whether the
 * gesture belongs to the header, and onTouchEvent then scrolls by the finger's travel, clamped in
 * scrollTo. lastY and dragging are shared by the two touch methods.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.ScrollableViewHelper;

/**
 * A vertical layout whose last child (the pager) is as tall as the layout, under a header made of
 * the other children. A vertical drag scrolls the header away first and brings it back once the
 * current page's list ({@link #getHelper()}) is at its top; the page scrolls itself otherwise.
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableViewHelper helper = new ScrollableViewHelper();
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableViewHelper getHelper() {
        return helper;
    }

    /** How far the header can scroll: its height. */
    private int getMaxScrollY() {
        // With a 300px header the last child's top is 300, so scrollY can run from 0 to 300. A
        // single child has top 0, which allows no scrolling.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1).getTop() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View pager = getChildAt(getChildCount() - 1);
            // The measure is exact and equal to the layout's own height, so once the header is
            // scrolled away the pager fills the view.
            measureChild(pager, widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // lastY stays at the down point until a drag starts, so dy is the total travel. With a
            // slop of 16, two 10px moves give 20 and can start a drag.
            float dy = event.getY() - lastY;
            // up while the header shows, or down while the page's list is at its top and the header is away
            dragging = Math.abs(dy) > touchSlop && (dy < 0 ? getScrollY() < getMaxScrollY()
                    : getScrollY() > 0 && helper.isAtTop());
            if (dragging) {
                // Resetting lastY here keeps the first scroll from jumping by the distance already
                // travelled.
                lastY = event.getY();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A finger moving up makes lastY minus y positive, which scrolls the header away.
            // scrollBy ends in the clamping scrollTo below.
            scrollBy(0, (int) (lastY - event.getY()));
            lastY = event.getY();
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // With a maximum of 300 and scrollY at 280, a 50px drag ends at 300.
        super.scrollTo(x, Math.max(0, Math.min(y, getMaxScrollY())));
    }
}
