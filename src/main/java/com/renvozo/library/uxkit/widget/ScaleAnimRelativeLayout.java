/*
 * Makes a RelativeLayout scale while touched, using the same ScaleTouchAnimator and scale_ratio
 * attribute as the text widgets. The constructor, which every path reaches, reads the ratio with a
 * default of 1.2. onTouchEvent then feeds each event to the animator before RelativeLayout's own
 * handling.
 */
package com.renvozo.library.uxkit.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renvozo.resources.AppResources;

public class ScaleAnimRelativeLayout extends RelativeLayout {
    private static final String TAG = ScaleAnimRelativeLayout.class.getSimpleName();
    private ScaleTouchAnimator scaleHelper;
    public ScaleAnimRelativeLayout(Context context) {
        this(context, null, 0);
    }

    public ScaleAnimRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleAnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.ScaleAnimView);
        float tmpRatio = a.getFloat(AppResources.styleable.ScaleAnimView_scale_ratio, 1.2F);
        scaleHelper = new ScaleTouchAnimator(this);
        scaleHelper.setScale(tmpRatio);
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent only receives touches that no child consumed. Unless the layout is
        // clickable, super returns false for ACTION_DOWN, and the rest of that gesture, including
        // the release, is not delivered here.
        scaleHelper.onTouch(event);
        return super.onTouchEvent(event);
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        if (scaleHelper != null) {
            scaleHelper.setListener(listener);
        }
    }

    /**
     * Takes effect on the next touch, since the animator is reused.
     */
    public void setScaleRatio(float ratio) {
        scaleHelper.setScale(ratio);
    }

}
