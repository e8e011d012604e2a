/*
 * Displays a bitmap, optionally over an older bitmap of the same size and with a watermark, and
 * turns touches into pan and zoom moves, taps, horizontal flings and a delayed press signal.
 * onTouchEvent feeds each event to the GestureDetector, which calls back onDown, onFling and
 * onSingleTapUp. It then runs its own down, move and up handling, using touchMode, savedMatrix and
 * the first and second points shared with the base class. A press runnable posted on the handler
 * reports press-on, and initPaints cancels it and reports press-off. Touches are ignored while an
 * animation runs.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.util.BitmapUtil;
import com.renvozo.library.uxkit.widget.FlingImageView;

public class PictureNormalView extends PictureBaseView implements
        OnGestureListener {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnPressStateListener {
        void onPressStateChanged(boolean pressed);
    }

    private OnSingleTapListener mSingleTapListener;

    /**
     * A single instance is kept so that handler.removeCallbacks in initPaints can cancel exactly
     * the callback that ACTION_DOWN posted.
     */
    private LongPressRunnable pressRunnable = new LongPressRunnable();

    /**
     * Set only after the press runnable has reported press-on, so initPaints sends the matching
     * press-off once and then clears it.
     */
    private boolean pressTriggered = false;

    private OnPressStateListener pressListener = null;

    private FlingImageView.FlingGestureListener flingListener = null;
    private GestureDetector gestureDetector = new GestureDetector(this);

    private boolean showOriginal = false;

    /**
     * A do-nothing listener, set in the constructor and re-set by setOnClickListener, so the
     * performClick call made on every touch event always reaches this listener rather than a
     * caller's.
     */
    private View.OnClickListener clickListener = PlaceholderClickListener.getInstance();

    public PictureNormalView(Context context) {
        this(context, null);
    }

    public PictureNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(clickListener);
    }

    /**
     * Cancels a pending press runnable. If press-on was already reported, it reports press-off and
     * clears the flag. It is called on a move past the slop, on ACTION_UP, and on any touch during
     * an animation.
     */
    private void initPaints() {
        handler.removeCallbacks(pressRunnable);
        if (pressListener != null && pressTriggered) {
            pressTriggered = false;
            pressListener.onPressStateChanged(false);
        }
    }

    /**
     * The flag is only stored here, so it takes effect on the next onDraw.
     */
    public void showBitmap(Bitmap bitmap, boolean fitCenter, boolean showOriginal) {
        setBitmap(bitmap, fitCenter);
        this.showOriginal = showOriginal;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector returns this result for ACTION_DOWN, so a down inside the image gives
        // processed true and no press runnable is posted. A down outside the image gives false,
        // and the runnable is scheduled. The watermark is dimmed to alpha 127 of 255 until
        // ACTION_UP restores 255.
        if (containsPoint(e.getX(), e.getY())) {
            waterMarkPaint.setAlpha(127);
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!BitmapUtil.isAvailable(bitmap)) {
            return;
        }

        updateMatrixValues();
        boolean oldBitmapExist = BitmapUtil.isAvailable(originalBitmap);

        // The older bitmap is painted first with scalePaint only when its width and height match
        // the current one, so the current bitmap is drawn on top of it.
        if (oldBitmapExist && !showOriginal && originalBitmap.getWidth() == bitmap.getWidth() && originalBitmap.getHeight() == bitmap.getHeight()) {
            drawBitmapWithAnimation(canvas, originalBitmap, scalePaint);
        }

        // In original mode the current bitmap uses scalePaint and no watermark is drawn; otherwise
        // mainPaint plus the watermark.
        if (showOriginal) {
            drawBitmapWithAnimation(canvas, bitmap, scalePaint);
        } else {
            drawBitmapWithAnimation(canvas, bitmap, mainPaint);
            drawWaterMarker(canvas, waterMarkPaint);
        }

        // Bounds are corrected only when no touch is in progress (mode 0) and no animation runs,
        // so the correction does not fight a drag or an animation.
        if (touchMode == 0 && !animationStarted) {
            fixBounds();
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();
        float xlen = Math.abs(x1 - x2);
        float ylen = Math.abs(y1 - y2);
        // A fling is rejected when vertical travel exceeds horizontal travel or when horizontal
        // travel is below four times touchSlop. For example, with touchSlop 8 a 30-pixel swipe is
        // ignored and a 40-pixel swipe passes.
        if (ylen > xlen || xlen < touchSlop * 4) {// 竖向滑动
            return false;
        }

        // A finger moving right (x1 < x2) reports onFlung(false), and a move left reports true.
        // The fling is consumed even if no listener is set.
        if (x1 - x2 < 0) {
            if (flingListener != null) {
                flingListener.onFlung(false);
            }
        } else {
            if (flingListener != null) {
                flingListener.onFlung(true);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap is consumed only when a listener exists; otherwise false is returned to the
        // detector.
        if(mSingleTapListener != null) {
            mSingleTapListener.onSingleTap();
            return true;
        }

        return false;
    }

    /**
     * class LongPressRunnable implements Runnable
     * 作用:长按触发事件
     */
    class LongPressRunnable implements Runnable {

        @Override
        public void run() {
            if (pressListener != null) {
                pressTriggered = true;
                pressListener.onPressStateChanged(true);
            }
        }
    }

    /*
     * 作用:
     * 当前未处于动画过程中，点击时执行performClick
     * 手势分配
     * 如果按下时设置了监听事件，在ACTION_DOWN时获取第一个触摸点(缩放或平移需要用到),
     * 设置计时器触发长按监听事件;在ACTION_MOVE时获取第二个触摸点，计算两点距离并与touchSlop对比，确定是否初始化paint
     * 以及处理触摸事件，处理后刷新界面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick runs for every event, including moves, and only reaches the no-op click
        // listener. The base class sees only events whose point lies inside the image.
        if (!animationStarted) {
            performClick();
            boolean processed = gestureDetector.onTouchEvent(event);

            if (containsPoint(event.getX(), event.getY())) {
                super.onTouchEvent(event);
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Saves the matrix and the touch start for later move handling and enters mode
                    // 1. The start is copied to firstPoint only when a press listener exists,
                    // because only then is the slop check used.
                    savedMatrix.set(matrix);
                    touchOffset.setXY(event.getX(), event.getY());
                    touchMode = 1;
                    if (pressListener != null) {
                        firstPoint.copyFrom(touchOffset);
                    }
                    if (!processed) {
                        handler.postDelayed(pressRunnable, 200);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pressListener != null) {
                        secondPoint.setXY(event.getX(), event.getY());
                    }
                    // With a press listener in mode 1, moves shorter than touchSlop from the down
                    // point return false. This leaves the press runnable pending and skips the
                    // redraw. Without a listener, or in modes 2 and 3, every move is handled.
                    if (getPointDistance(firstPoint, secondPoint) >= touchSlop
                            || pressListener == null
                            || touchMode == 2
                            || touchMode == 3) {
                        if (pressListener != null) {
                            initPaints();
                        }
                        handleTouchMove(event);
                    } else {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Mode 0 lets onDraw run fixBounds again.
                    touchMode = 0;
                    if (pressListener != null) {
                        initPaints();
                    }
                    waterMarkPaint.setAlpha(255);
                    break;
                default:
                    break;
            }
            // Every event handled while not animating ends with a redraw request and is reported
            // as consumed.
            postInvalidate();
            return true;
        } else {
            // During an animation events are refused, and any pending or active press is
            // cancelled.
            if (pressListener != null) {
                initPaints();
            }
            return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The argument is ignored; the no-op listener is always re-installed.
        super.setOnClickListener(clickListener);
    }

    public void setOnFlingGestureListener(FlingImageView.FlingGestureListener listener) {
        flingListener = listener;
    }

    /**
     * Despite its name, this sets the press-state listener that is driven by the press runnable
     * and initPaints.
     */
    public void setOnShowBitmapListener(OnPressStateListener listener) {
        pressListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        mSingleTapListener = listener;
    }
}
