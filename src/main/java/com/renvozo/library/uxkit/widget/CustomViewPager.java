/*
 * A ViewPager whose swipe handling can be switched off and whose page-change scroll can be given a
 * fixed duration. When scrolling is disabled, both touch methods return false without passing the
 * event to ViewPager.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScroll() {
        scrollEnabled = true;
    }

    public void disableScroll() {
        scrollEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit evaluation means ViewPager sees the event only while scrolling is enabled.
        if (scrollEnabled && super.onInterceptTouchEvent(ev)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled && super.onTouchEvent(ev)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Swaps ViewPager's private mScroller by reflection; if the field is missing or inaccessible,
     * the error is printed and the old scroller stays.
     */
    public void setDurationScroll(int durationScroll){
        try {
            Field e = ViewPager.class.getDeclaredField("mScroller");
            e.setAccessible(true);
            FixedSpeedScroller and = new FixedSpeedScroller(this.getContext(),durationScroll);
            e.set(this,and);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Ignores the duration that callers pass and always uses the one given at construction.
     */
    public class FixedSpeedScroller extends Scroller {
        private int scrollDuration = 1;

        public FixedSpeedScroller(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            scrollDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }
}
