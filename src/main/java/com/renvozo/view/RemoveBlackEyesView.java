/*
 * Adds two things to the wrinkle brush view: a one-shot draw path for several faces, and a
 * long-press detector fed from the same touches. A touch goes first to the detector, then any lift
 * is passed to the listener, then the wrinkle view handles it as usual, so a long press and a
 * stroke can overlap.
 */
package com.renvozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Brush view of the dark-circle editor: the wrinkle brush plus the face choice (one frame of the
 * image alone while the face picker shows) and a long press that shows the original.
 */
public class RemoveBlackEyesView extends RemoveWrinkleView {
    private boolean multiFace;
    private boolean firstEnter;
    private RemoveBlackEyesListener longPressListener;
    private GestureDetector longPressDetector;

    public RemoveBlackEyesView(Context context) {
        this(context, null);
    }

    public RemoveBlackEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsMultiFace(boolean multiFace) {
        this.multiFace = multiFace;
    }

    public void setmIsFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    /**
     * Builds a fresh listener and detector pair. Until this is called no long press is tracked,
     * and calling it again drops any long press in progress.
     */
    public void setLongPressCallback(RemoveBlackEyesListener.LongPressCallback callback) {
        longPressListener = new RemoveBlackEyesListener(callback);
        longPressDetector = new GestureDetector(getContext(), longPressListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The flag is cleared after one draw, so only the next frame takes this path. Later frames
        // fall back to the brush drawing until setIsMultiFace(true) is called again.
        if (multiFace) {
            if (firstEnter) {
                endAnimation();
            }
            drawEnterAnimation(canvas, true);
            afterMultiFaceDraw();
            multiFace = false;
            return;
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (longPressDetector != null) {
            longPressDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                longPressListener.onUp();
            }
        }
        return super.onTouchEvent(event);
    }
}
