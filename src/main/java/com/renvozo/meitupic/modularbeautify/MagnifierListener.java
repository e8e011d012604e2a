/*
 * Drives a popup magnifier and pinch zooming on a MagnifierView from the touches on an image view.
 * One finger enters DRAW mode: the touch point is stored, a square magnifierRect with sides of
 * 2*radius is centred on it, and after 250 ms showPopupTask shows a PopupWindow. Inside that
 * window, MagnifierPopView maps the rect back through the inverse image matrix and draws the
 * matching bitmap region with a centre marker. A second finger dismisses the popup and switches to
 * PINCHZOOM, which scales and pans the MagnifierView; the lift finishes and commits the zoom.
 * setBitmap, setMatrix and setBorderRect must come before the first popup draw, because onDraw
 * reads all three.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;

import com.renvozo.library.util.Debug.Debug;
import com.mt.mtxx.config.DisplayConfig;

public class MagnifierListener implements OnTouchListener {
    /**
     * Static, so every instance shares it and updateMagnifierSize changes it for all of them. The
     * default is one sixth of the screen width: a 1080 px screen gives 180, so the magnifier is a
     * 360 px square.
     */
    private static int radius = DisplayConfig.screenWidth / 6;

    /**
     * Set by onDraw to the offset that pulled magnifierRect back inside borderRect, and used to
     * move the centre marker by the same amount the other way.
     */
    float shiftX;
    float shiftY;

    /**
     * The popup's fixed top edge in screen pixels, 44 units scaled by density; only the x of
     * popupPosition ever varies.
     */
    private static final int popupY = (int) (44 * DisplayConfig.density);
    private Point popupPosition;
    private int viewOffsetX;
    private int viewOffsetY;
    /**
     * In view coordinates, side 2*radius and centred on the finger; onDraw may shift it so it
     * stays inside borderRect.
     */
    private RectF magnifierRect;
    /**
     * Bounds of the displayed image in view coordinates. updateMagnifierSize and the clamping in
     * onDraw both read it.
     */
    private RectF borderRect = new RectF();

    // 点击手指的坐标
    private float touchX;
    private float touchY;

    private Paint borderPaint;

    private Paint fillPaint;
    private Paint strokePaint;

    private enum Mode {
        UNDEFINED, DRAW, PINCHZOOM
    }

    private MagnifierCallback longPressListener;

    private Mode mode = Mode.UNDEFINED;

    /**
     * Pointer distance at the last applied pinch step. Each move divides the new distance by it,
     * so the scale is an increment, not a total.
     */
    private float lastPinchDistance = 1f;

    private PointF midPoint = new PointF();
    /**
     * Midpoint of the two pointers at the last applied pinch step; the gap between it and the
     * current midpoint gives the pan.
     */
    private PointF lastMidPoint = new PointF();

    private PopupWindow popupWindow;
    private MagnifierPopView popupView;
    private GestureDetector gestureDetector;


    /**
     * Set to 0x02 when a second pointer goes down. Pointer-up, up and cancel call finishZoom and
     * commitZoom only in that state, then reset it to 0.
     */
    protected int touchState = 0x00;

    private MagnifierView magnifierView;

    private Context context;

    private Matrix imageMatrix;

    private Bitmap bitmap;

    /**
     * When false, showPopupTask returns without showing anything; touch handling otherwise goes
     * on.
     */
    private boolean canShow;

    public MagnifierListener(Context context, MagnifierView magnifierView) {

        // Built without a handler argument, so the detector uses the looper of the thread that
        // creates this listener.
        gestureDetector = new GestureDetector(new SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (longPressListener != null)
                    longPressListener.onLongPress4();
            }
        });
        canShow = true;

        this.magnifierView = magnifierView;
        this.context = context;
        popupPosition = new Point(0, 0);
        popupView = new MagnifierPopView(this.context);
        // A PopupWindow's size is fixed here, which is why updateMagnifierSize builds a new one
        // whenever radius changes.
        popupWindow = new PopupWindow(popupView, radius << 1,
                radius << 1);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        magnifierRect = new RectF(0, 0, radius << 1, radius << 1);
    }

    /**
     * Euclidean distance between pointers 0 and 1: (0,0) and (30,40) give 50. With fewer than two
     * pointers it returns 0, which the callers' 10 px threshold then rejects.
     */
    private float getPinchDistance(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else {
            return 0;
        }
    }

    /**
     * Reads pointers 0 and 1, so it needs two pointers; it is only called after getPinchDistance
     * exceeded 10, which guarantees that.
     */
    private void calcMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Fits radius to borderRect. If the image is smaller than the magnifier on either side, radius
     * becomes half the shorter side: a 1000x300 border with radius 180 gives 150. Otherwise a
     * radius that was shrunk earlier grows back, capped at the screen-width default.
     */
    private void updateMagnifierSize() {
        if (borderRect.height() < radius * 2 || borderRect.width() < radius * 2) {
            radius = (int) Math.min(borderRect.height(), borderRect.width()) / 2;
            if (popupWindow != null) {
                popupWindow = null;
                popupWindow = new PopupWindow(popupView, radius << 1, radius << 1);
            } else {
                popupWindow = new PopupWindow(popupView, radius << 1, radius << 1);
            }
            if (magnifierRect != null) {
                magnifierRect.set(0, 0, radius * 2, radius * 2);
            } else {
                magnifierRect = new RectF(0, 0, radius * 2, radius * 2);
            }
            return;
        }

        // Only runs once the border is at least 2*radius on both sides. Example: radius 150, a
        // 1000x800 border, a 1080 px screen: half of 800 is 400, above 180, so radius returns to
        // 180.
        if (radius < DisplayConfig.screenWidth / 6) {
            if (Math.min(borderRect.height(), borderRect.width()) / 2 <= DisplayConfig.screenWidth / 6) {
                radius = (int) Math.min(borderRect.height(), borderRect.width()) / 2;
            } else {
                radius = DisplayConfig.screenWidth / 6;
            }
            if (popupWindow != null) {
                popupWindow = null;
                popupWindow = new PopupWindow(popupView, radius << 1, radius << 1);
            } else {
                popupWindow = new PopupWindow(popupView, radius << 1, radius << 1);
            }
            if (magnifierRect != null) {
                magnifierRect.set(0, 0, radius * 2, radius * 2);
            } else {
                magnifierRect = new RectF(0, 0, radius * 2, radius * 2);

            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Image-to-view matrix; onDraw inverts it to find the source pixels. postInvalidate lets this
     * be called off the UI thread.
     */
    public void setMatrix(Matrix matrix) {
        this.imageMatrix = matrix;
        popupView.postInvalidate();
    }

    /**
     * Copies the values, so later changes to the caller's RectF have no effect here.
     */
    public void setBorderRect(RectF rectF) {
        borderRect.set(rectF);
        Debug.log("test", " mBorderRect.width() = " + borderRect.width() + " mBorderRect.height()" + borderRect.height());
    }

    public void setListener(MagnifierCallback listener) {
        longPressListener = listener;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
        magnifierView.setCanShow(canShow);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Fed every event, even pinch events, so a long press can be detected while a finger is
        // held.
        gestureDetector.onTouchEvent(event);
        int[] images = new int[2];
        // Read on every event, since the popup is placed in screen coordinates and the view may
        // have moved.
        view.getLocationOnScreen(images);

        viewOffsetX = images[0];
        viewOffsetY = images[1];
        Debug.log("test", "mViewOffX = " + viewOffsetX + "mViewOffY = " + viewOffsetY);

        int ev = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Moves the popup to the opposite top corner when the finger enters a top corner square of
        // side 2*radius; elsewhere the last position is kept. Width 1080, radius 180, offset 0: a
        // touch at (100,100) puts the popup at x 720.
        if (x < radius * 2 && y < radius * 2) {
            popupPosition.set(view.getWidth() - radius * 2 + viewOffsetX, viewOffsetY);
        } else if (x > view.getWidth() - radius * 2 && y < radius * 2) {
            popupPosition.set(viewOffsetX, viewOffsetY);
        }
        switch (ev & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;
                // Resizes first so the offsetTo below centres the rect with the current radius.
                updateMagnifierSize();
                magnifierRect.offsetTo(x - radius, y - radius);
                mode = Mode.DRAW;
                magnifierView.setShowPointer(true);
                magnifierView.setCurrentPoint(x, y);

                // Removing first keeps at most one show pending. With the 250 ms delay, a quick
                // tap or a quick second finger never shows the popup.
                view.removeCallbacks(showPopupTask);
                view.postDelayed(showPopupTask, 250L);

                popupView.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == Mode.PINCHZOOM) {
                    float newDist = getPinchDistance(event);
                    // Steps where the fingers are within 10 px are skipped, so the scale never
                    // comes from a near-zero distance. Last 100, new 120: scale is 1.2.
                    if (newDist > 10f) {
                        magnifierView.setOverlayHidden(true);
                        float scale = newDist / lastPinchDistance;
                        calcMidPoint(midPoint, event);
                        // The zoom focus is the mean of the previous and current midpoints, not
                        // the current one alone.
                        float focusX = (lastMidPoint.x + midPoint.x) / 2;
                        float focusY = (lastMidPoint.y + midPoint.y) / 2;
                        magnifierView.setPoint(focusX, focusY);
                        // Saved before calcMidPoint overwrites lastMidPoint, so the pan is new
                        // midpoint minus old midpoint.
                        float tx = midPoint.x, lx = lastMidPoint.x;
                        float ty = midPoint.y, ly = lastMidPoint.y;
                        calcMidPoint(lastMidPoint, event);

                        magnifierView.zoomAt(focusX, focusY, scale, scale);
                        magnifierView.translate(tx - lx, ty - ly);

                        lastPinchDistance = newDist;
                        lastMidPoint.set(midPoint);
                    }
                } else if (mode == Mode.DRAW) {
                    touchX = x;
                    touchY = y;
                    magnifierView.setShowPointer(true);
                    magnifierView.setCurrentPoint(x, y);
                    magnifierRect.offsetTo(x - radius, y - radius);
                }

                // The -1 sizes keep the window's current size; only its x follows popupPosition.
                popupWindow.update(popupPosition.x, popupY, -1, -1);
                popupView.invalidate();
                break;
            // A second finger cancels any pending popup and drawing; pinching starts only if the
            // fingers are more than 10 px apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = 0x02;
                view.removeCallbacks(showPopupTask);
                popupWindow.dismiss();
                magnifierView.setShowPointer(false);

                lastPinchDistance = getPinchDistance(event);
                if (lastPinchDistance > 10f) {
                    calcMidPoint(lastMidPoint, event);
                    mode = Mode.PINCHZOOM;
                } else {
                    mode = Mode.UNDEFINED;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchState == 0x02) {
                    magnifierView.finishZoom();
                    magnifierView.commitZoom();
                }
                touchState = 0x00;
                magnifierView.invalidate();
                view.removeCallbacks(showPopupTask);
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 0x02) {
                    magnifierView.finishZoom();
                    magnifierView.commitZoom();
                }
                touchState = 0x00;
                magnifierView.invalidate();
                view.removeCallbacks(showPopupTask);
                // After a pinch, mode stays PINCHZOOM or UNDEFINED until this lift, so only a
                // one-finger gesture paints.
                if (mode == Mode.DRAW) {
                    magnifierView.paintPointAt(x, y);
                    magnifierView.zoomEyesAt(x, y);
                }
                magnifierView.setShowPointer(false);
                popupWindow.dismiss();
                magnifierView.setOverlayHidden(false);
                mode = Mode.UNDEFINED;
                shiftX = 0;
                shiftY = 0;
                if (longPressListener != null) {
                    longPressListener.onTouchEnd();
                    return true;
                }
                break;
            // Same cleanup as ACTION_UP but with no painting; without a listener it falls through
            // to default, which only breaks.
            case MotionEvent.ACTION_CANCEL:
                if (touchState == 0x02) {
                    magnifierView.finishZoom();
                    magnifierView.commitZoom();
                }
                touchState = 0x00;
                magnifierView.invalidate();
                view.removeCallbacks(showPopupTask);
                magnifierView.setShowPointer(false);
                popupWindow.dismiss();
                magnifierView.setOverlayHidden(false);
                mode = Mode.UNDEFINED;
                if (longPressListener != null) {
                    longPressListener.onTouchEnd();
                    return true;
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Posted on the touched view's queue. It dismisses and re-shows the popup so the window
     * appears at the current popupPosition, using magnifierView as the anchor.
     */
    Runnable showPopupTask = new Runnable() {

        @Override
        public void run() {
            if (!canShow || popupWindow == null || magnifierView == null)
                return;
            if (popupWindow.isShowing())
                popupWindow.dismiss();
            popupWindow.showAtLocation(magnifierView, Gravity.LEFT | Gravity.TOP, popupPosition.x, popupY);
        }
    };

    public interface MagnifierCallback {
        /**
         * 长按触发的事件
         */
        void onLongPress4();

        /**
         * 触摸事件结束的时候调用
         */
        void onTouchEnd();
    }

    /**
     * Content of the popup, redrawn on every invalidate from touchX, touchY, magnifierRect and the
     * outer listener's bitmap and matrix.
     */
    class MagnifierPopView extends View {
        private Paint bitmapPaint;
        private Paint bgPaint;
        /**
         * 气泡4个圆角的半径值
         */
        private float cornerRadius;

        /**
         * Read from magnifierView on the first draw only; the marker paints are also created once,
         * so their colours follow the mode seen then.
         */
        private int drawMode = -1;


        public MagnifierPopView(Context context) {
            super(context);
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setColor(0xFF008000);
            bitmapPaint.setStyle(Paint.Style.FILL);
            // SRC_IN keeps bitmap pixels only where the white rounded background was already
            // drawn, so the magnified image takes its rounded shape.
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(Color.WHITE);

            //初始化圆角半径
            cornerRadius = context.getResources().getDimension(R.dimen.beauty_pop_view_round_coners);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (drawMode == -1) {
                drawMode = magnifierView.getMode();
            }

            float centerX, centerY;
            centerX = touchX;
            centerY = touchY;
            float[] buffer = {
                    centerX, centerY,
            };
            Matrix invertMatrix = new Matrix();

            imageMatrix.invert(invertMatrix);
            invertMatrix.mapPoints(buffer);
            RectF srcRect = new RectF();

            //根据图像视图的大小同时保证Magnifier的移动范围不超出图像显示范围
            shiftX = 0;
            shiftY = 0;
            // Clamps the rect inside borderRect: border top 100 and rect top 60 give shiftY 40,
            // moving the rect down to 100. When both checks on one axis fire, the second one sets
            // the shift.
            if (magnifierRect.top < borderRect.top) {
                shiftY = borderRect.top - magnifierRect.top;
                magnifierRect.offset(0, shiftY);
            }
            if (magnifierRect.bottom > borderRect.bottom) {
                shiftY = borderRect.bottom - magnifierRect.bottom;
                magnifierRect.offset(0, shiftY);
            }
            if (magnifierRect.left < borderRect.left) {
                shiftX = borderRect.left - magnifierRect.left;
                magnifierRect.offset(shiftX, 0);
            }
            if (magnifierRect.right > borderRect.right) {
                shiftX = borderRect.right - magnifierRect.right;
                magnifierRect.offset(shiftX, 0);
            }
            // The clamped view rect mapped into bitmap coordinates, then truncated to whole pixels
            // for drawBitmap.
            invertMatrix.mapRect(srcRect, magnifierRect);

            RectF dest = new RectF(0, 0, radius * 2, radius * 2);

            if (borderPaint == null) {
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(Color.WHITE);
                borderPaint.setAntiAlias(true);
                borderPaint.setStrokeWidth(2f * DisplayConfig.density);
            }

            canvas.drawRoundRect(dest, cornerRadius, cornerRadius, bgPaint);

            // 画mask
            canvas.drawBitmap(bitmap,
                    new Rect((int) srcRect.left, (int) srcRect.top, (int) srcRect.right, (int) srcRect.bottom),
                    dest, bitmapPaint);

            canvas.drawRoundRect(dest, cornerRadius, cornerRadius, borderPaint);

            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                if (drawMode == 1) {
                    strokePaint.setColor(0xff00a2ff);
                } else if (drawMode == 2) {
                    strokePaint.setColor(0xffa9a9a9);
                }
                strokePaint.setAntiAlias(true);
                strokePaint.setStrokeWidth(2f * DisplayConfig.density);
            }
            if (fillPaint == null) {
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setStyle(Paint.Style.FILL);
                if (drawMode == 1) {
                    fillPaint.setColor(0x4cffffff);
                } else if (drawMode == 2) {
                    fillPaint.setColor(0x4c080808);
                }
                fillPaint.setAntiAlias(true);
            }

            // The rect was moved by the shift, so the finger's point lies that far from its centre
            // the other way: shiftY 40 puts the marker 40 px above the middle.
            centerX = getWidth() / 2 - shiftX;
            centerY = getHeight() / 2 - shiftY;
            //画中心小准星
            if (drawMode == 1) {
                // In mode 1 the pen size is scaled by density and halved to a radius. In mode 2 it
                // is the radius unscaled, plus a cross whose arms each span penSize/3.
                canvas.drawCircle(centerX, centerY, magnifierView.penSize * DisplayConfig.density / 2, fillPaint);
                canvas.drawCircle(centerX, centerY, magnifierView.penSize * DisplayConfig.density / 2, strokePaint);
            } else if (drawMode == 2) {
                canvas.drawCircle(centerX, centerY, magnifierView.penSize, fillPaint);
                canvas.drawCircle(centerX, centerY, magnifierView.penSize, strokePaint);
                canvas.drawLine(centerX - magnifierView.penSize / 3, centerY, centerX + magnifierView.penSize / 3, centerY, strokePaint);
                canvas.drawLine(centerX, centerY - magnifierView.penSize / 3, centerX, centerY + magnifierView.penSize / 3, strokePaint);
            }
        }
    }
}
