/*
 * Hands press animation to a ScaleTouchAnimator built in the constructor. Each touch event goes to
 * the animator first and then to TextView's normal handling, so clicks and listeners keep working.
 * The ratio is read from the ScaleAnimView styleable shared with the other scaling widgets.
 */
package com.renvozo.library.uxkit.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.resources.AppResources;

/**
 * A button, labelled by its text, that scales itself while pressed. The ratio comes from the
 * scale_ratio attribute and defaults to 1.2.
 */
public class ScaleAnimButton extends AppCompatTextView{

    private ScaleTouchAnimator scaleHelper;
    public ScaleAnimButton(Context context) {
        this(context, null, 0);
    }

    public ScaleAnimButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleAnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All constructors end here, so the ratio is read on every path; the one-argument path
        // passes null attrs and gets the default.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.ScaleAnimView);
        float tmpRatio = a.getFloat(AppResources.styleable.ScaleAnimView_scale_ratio, 1.2F);
        scaleHelper = new ScaleTouchAnimator(this);
        scaleHelper.setScale(tmpRatio);
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The animator's result is ignored; TextView's own handling decides whether the event is
        // consumed.
        scaleHelper.onTouch(event);
        return super.onTouchEvent(event);
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        if (scaleHelper != null) {
            scaleHelper.setListener(listener);
        }
    }

    public void setScaleRatio(float ratio) {
        scaleHelper.setScale(ratio);
    }
}
