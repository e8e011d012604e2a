/*
 * A button that shrinks to 90% on touch down and returns to full size on up or cancel, then passes
 * each event on to normal Button handling so clicks still fire.
 */
package com.renvozo.meitupic.cloudfilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 云滤镜按钮
 */

public class CloudFilterButton extends Button {

    private boolean animateOnTouch = true;

    public CloudFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animateOnTouch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setScaleX(0.9f);
                    setScaleY(0.9f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setScaleX(1f);
                    setScaleY(1f);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Turning clickable off also stops the press animation, which is on by default.
        animateOnTouch = clickable;
    }
}
