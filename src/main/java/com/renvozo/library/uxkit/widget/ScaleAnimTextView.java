/*
 * Sends every touch event to a ScaleTouchAnimator before TextView's own handling, so the text
 * scales while pressed. The field initializer creates an animator for every construction path.
 * Only the two-argument constructor, which LayoutInflater uses, replaces it with one set from
 * scale_ratio (default 1.2). The one- and three-argument paths keep the initializer's animator
 * with no ratio set by this class.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.resources.AppResources;

public class ScaleAnimTextView extends AppCompatTextView {

    private ScaleTouchAnimator scaleHelper = new ScaleTouchAnimator(this);

    public ScaleAnimTextView(Context context) {
        this(context, null, 0);
    }

    public ScaleAnimTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // Runs after the three-argument constructor has finished, so the attributes are read once
        // the view is fully built.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.ScaleAnimView);
        float tmpRatio = a.getFloat(AppResources.styleable.ScaleAnimView_scale_ratio, 1.2F);
        scaleHelper = new ScaleTouchAnimator(this);
        scaleHelper.setScale(tmpRatio);
        a.recycle();
    }

    public ScaleAnimTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The TextView's result, not the animator's, decides whether the event is consumed.
        scaleHelper.onTouch(event);
        return super.onTouchEvent(event);
    }

    public void setScaleRatio(float ratio) {
        scaleHelper.setScale(ratio);
    }
}
