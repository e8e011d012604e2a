/*
 * Lets code turn touch interception on and off. While the flag is set, this layout keeps every
 * touch event from its children; it stays set until cleared.
 */
package com.renvozo.library.uxkit.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that can take all touches away from its children (for example while a
 * transition runs).
 */
public class MaskableRelativeLayout extends RelativeLayout {

    private boolean interceptTouchEvent;

    public MaskableRelativeLayout(Context context) {
        super(context);
    }

    public MaskableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is true every event is intercepted, so a child in mid-gesture gets
        // ACTION_CANCEL and later events go to this layout's onTouchEvent.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }
}
