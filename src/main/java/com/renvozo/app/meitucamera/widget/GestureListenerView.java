/*
 * A touch-only view that passes each MotionEvent first to a GestureDetectorPro and then to an
 * optional extra listener; only the detector's result decides whether the event is consumed.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 用于接收手势的 View，触摸事件会先交给手势处理，再交给额外的 OnTouchListener
 */
public class GestureListenerView extends View {
    private static final String TAG = GestureListenerView.class.getSimpleName();

    OnTouchListener extraTouchListener;

    GestureDetectorPro gestureHelper;

    public GestureListenerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                if (gestureHelper != null) {
                    ret = gestureHelper.onTouchEvent(event);
                }

                if (extraTouchListener != null) {
                    // The extra listener's return value is ignored, so it can observe events but
                    // never consume them.
                    extraTouchListener.onTouch(v, event);
                }

                return ret;
            }
        });
    }

    /**
     * 设置额外的监听事件，为空时忽略
     *
     * @param extraTouchListener 额外的监听事件
     */
    public void setExtraOnTouchListener(OnTouchListener extraTouchListener) {
        // A null argument leaves the earlier listener in place, so once set, the listener cannot
        // be cleared through this method.
        if (extraTouchListener != null) {
            this.extraTouchListener = extraTouchListener;
        }
    }

    /**
     * 设置手势的监听事件，为空时忽略
     *
     * @param gestureListener 手势事件
     */
    public void setOnGestureListener(GestureDetectorPro.GestureListener gestureListener) {
        if (gestureListener != null) {
            // Each non-null call replaces the previous detector with a new one that has long press
            // turned on.
            gestureHelper = new GestureDetectorPro(getContext(), gestureListener);
            gestureHelper.setLongPressEnabled(true);
        }
    }

}
