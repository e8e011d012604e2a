/*
 * Handles touch on the bright-eyes view. One finger paints a stroke through the view's
 * startStroke, strokeTo and endStroke while a square magnifier popup shows the area under the
 * finger. Two fingers pinch to zoom and pan the view's display matrix. The mode chosen on
 * ACTION_DOWN or ACTION_POINTER_DOWN decides what later moves do, and pinchState marks a pinch
 * that is finished and committed when a finger lifts or the gesture is cancelled. The view's
 * onDraw feeds back its display matrix and image rectangle through setImageMatrix and
 * setBorderRect, and LoupeView uses them with the last touch point to pick the region it
 * magnifies.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.renvozo.library.util.Debug.Debug;
import com.mt.mtxx.config.DisplayConfig;

public class BrightEyesListener implements View.OnTouchListener {

	/**
	 * ACTION_DOWN sets this to DRAW, ACTION_POINTER_DOWN sets PINCHZOOM or UNDEFINED depending on
	 * finger spacing, and ACTION_UP resets it to UNDEFINED. ACTION_MOVE only paints or zooms in
	 * the DRAW and PINCHZOOM modes.
	 */
	private Mode mode = Mode.UNDEFINED;
	private enum Mode {
	    UNDEFINED,
	    DRAW,
	    PINCHZOOM
	}
	/**
	 * Static, so it is shared by every listener. updateLoupeSize shrinks it to half the shorter
	 * side of the image rectangle and can grow it back, but never above a sixth of the screen
	 * width. The popup and loupeRect are twice this size, e.g. a 1080 px screen gives radius 180
	 * and a 360 px square.
	 */
	private static int loupeRadius = DisplayConfig.screenWidth / 6; //默认圆形放大镜的半径
	/**
	 * This is the y position passed to both showAtLocation and update, so the loupe keeps the same
	 * height on screen; it is 45 dp scaled by the density.
	 */
	private static final int popYOffset = (int) (45 * DisplayConfig.density);	//放大镜位置的偏移量
	/**
	 * Holds 2 from a second finger landing until a finger lifts or the gesture is cancelled, and 0
	 * otherwise. Those events call finishZoom and commitZoom only when it is 2.
	 */
	protected int pinchState;

	/**
	 * Finger spacing at the previous pinch step; each move divides the new spacing by it to get an
	 * incremental scale.
	 */
	private float lastDistance = 1f;
    private PointF midPoint = new PointF();
    /**
     * Midpoint at the previous pinch step; both the pan delta and the focal point are derived from
     * it and the current midpoint.
     */
    private PointF lastMidPoint = new PointF();

    // 放大镜框的矩形，在移动过程中，边界不能超出其容纳的长宽距离。
    private RectF loupeRect;
    // 放大的图片范围。
    private RectF borderRect = new RectF();
    private BrightEyesView view;
    private Matrix imageMatrix;

    private Context context;

    private LoupeView mLoupeView;
    private PopupWindow mLoupePopup;
    /**
     * Only x is used, as the popup's screen x. It starts at 0 and is switched between the left and
     * right sides when the finger enters a top corner.
     */
    private Point mPopupPosition;
    /**
     * Last single-finger position in view coordinates, set on down and on drawing moves.
     */
    private float downX, downY;

    /**
     * Created by LoupeView when not yet set; they draw the loupe's border and its centre dot.
     */
    private Paint mStrokePaint, mBorderPaint, mFillPaint;

    //是否显示放大镜和点滴
    private boolean mCanShow = true;

    //长按相关接口
    public interface LongPressCallback {
    	/**
    	 * 长按生效
    	 */
    	void onLongPress3();
    	/**
    	 * 手指抬起
    	 */
    	void onRelease();
    }
    private LongPressCallback longPressCallback;


    //-----视图在屏幕上的位置，在onTouch中赋值
    private int screenX;
    /**
     * Refreshed on every touch event, because the popup is positioned in screen coordinates.
     */
    private int screenY;

    //长按手势识别
	private GestureDetector gestureDetector;

    /**
     * Builds the loupe view and its popup at the current static radius but does not show the
     * popup. loupeRect starts at the origin and is moved to the finger on each down.
     */
    public BrightEyesListener(Context context, BrightEyesView view) {
        this.view = view;
        this.context = context;
        mPopupPosition = new Point(0, 0);
        this.mLoupeView = new LoupeView(this.context);
        this.mLoupePopup = new PopupWindow(mLoupeView, (loupeRadius << 1), (loupeRadius << 1));
        this.mLoupePopup.setAnimationStyle(android.R.style.Animation_Toast);
        loupeRect = new RectF(0, 0, loupeRadius << 1, loupeRadius << 1);	//长宽是一致的

        //对onLongPress进行重载
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// Every event passes through this detector first, so the long press fires after a
				// finger rests without moving far; the callback is optional.
				super.onLongPress(e);
				if (longPressCallback != null)
					longPressCallback.onLongPress3();
			}
		});
    }

    // 计算两个手指之间的间距。
    private float getFingerSpacing(MotionEvent event) {
        // With fewer than two pointers this returns 0, which callers treat as below their 10 px
        // threshold. For example, pointers at (0,0) and (30,40) give 50.
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else {
            return 0f;
        }
    }

    // 计算两个手指间的中间点。
    private void calcMidPoint(PointF point, MotionEvent event) {
        // Reads pointers 0 and 1 only, so callers must already know two pointers are down. The
        // result is written into the given point to avoid allocating.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    public void setImageMatrix(Matrix m) {
        this.imageMatrix = m;
    }

    /**
     * Copies the values into the held rectangle; null leaves the previous bounds in place.
     */
    public void setBorderRect(RectF rect) {
        if (rect != null)
            this.borderRect.set(rect);
    }

    /**
     * 设置长按回调方法
     * @param longPressCallback
     */
    public void setLongPressCallback(LongPressCallback longPressCallback) {
    	this.longPressCallback = longPressCallback;
    }

    /**
     * 设置是否需要显示放大镜和点滴
     * @param canShow
     */
    public void setCanShow(boolean canShow){
    	// The flag stops showPopupTask here, and the view uses the same flag to skip painting
    	// strokes and the cursor dot.
    	mCanShow = canShow;
    	this.view.setCanShow(canShow);
    }

    @Override
    public boolean onTouch(final View v, MotionEvent me) {
    	// Fed before anything else so the long-press timer sees every down, move and up; its
    	// return value is ignored.
    	gestureDetector.onTouchEvent(me);

        int[] location = new int[2];
        // Read on every event because the view can move on screen between touches.
        v.getLocationOnScreen(location);
        screenX = location[0];
        screenY = location[1];

        final int action = me.getAction();
        float x = me.getX();
        float y = me.getY();

        final int rawX = (int) x;
        final int rawY = (int) y;

        // 手指进入放大镜所在的角落时，把放大镜移到另一侧
        if (rawX < loupeRadius * 2 && rawY < loupeRadius * 2) {
            // A finger in the top-left square of side 2×radius sends the loupe to the top-right.
            // For example, view width 1080, radius 180 and screenX 0 give x = 720.
            mPopupPosition.set(v.getWidth() - loupeRadius * 2 + screenX, screenY);
        } else if (rawX > v.getWidth() - loupeRadius * 2 && rawY < loupeRadius * 2) {
            // A finger in the top-right square sends it back to the left edge. Anywhere else, the
            // position is left unchanged.
            mPopupPosition.set(screenX, screenY);
        }

        // Masking removes the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever extra finger moved.
        switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_POINTER_DOWN:
	        {
	            pinchState = 2;				//开始多点触控[des: pinch捏]
	            // Cancels a pending loupe and hides both the loupe and the cursor for the pinch.
	            v.removeCallbacks(showPopupTask);
	            mLoupePopup.dismiss();		//渐变消失
	            view.setShowCursor(false);

                // When the first finger was drawing, the stroke in progress is dropped by
                // getDoubleDownPoint rather than finished.
                if (mode == Mode.DRAW) {
                    view.getDoubleDownPoint();
                    view.setAutoHide(false);
                }

	            lastDistance = getFingerSpacing(me);
	            // Fingers 10 px apart or closer leave the mode UNDEFINED, so moves are ignored
	            // until the next down.
	            if (lastDistance > 10f) {
	                calcMidPoint(lastMidPoint, me);
	                mode = Mode.PINCHZOOM;
	            } else
	                mode = Mode.UNDEFINED;
	        }
	        return true;

	        case MotionEvent.ACTION_DOWN: {
	            mLoupeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	            downX = rawX;
	            downY = rawY;
	            // Must run before loupeRect is positioned, because it may reset loupeRect to the
	            // origin and replace the popup.
	            updateLoupeSize();						//调整放大镜半径
	            // Centres the loupe rect on the finger: a touch at (400,300) with radius 180 gives
	            // left 220 and top 120. LoupeView pushes it back inside borderRect when drawing.
	            loupeRect.offsetTo(rawX - loupeRadius, rawY - loupeRadius);
	            mode = Mode.DRAW;
	            view.setShowCursor(true);
	            view.setAutoHide(true);
	            view.startStroke(rawX, rawY);
	            v.removeCallbacks(showPopupTask);
	            // The loupe appears only if the finger stays down for 200 ms; up, cancel and a
	            // second finger remove this task first.
	            v.postDelayed(showPopupTask, 200);
	            mLoupeView.invalidate();
	        }
	        return true;

	        case MotionEvent.ACTION_UP: {
	            // Finishes any pinch still marked active when the last finger leaves.
	            if (pinchState == 2) {
	                view.finishZoom();
	                view.commitZoom();
                }
	            pinchState = 0;
	            view.invalidate();
	            mLoupeView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	            v.removeCallbacks(showPopupTask);
	            // Only a drawing gesture ends its stroke; endStroke draws it and hands the mask to
	            // the view's callback.
	            if (mode == Mode.DRAW) {
	                view.endStroke(rawX, rawY);
	                view.setAutoHide(false);
                }
	            view.setShowCursor(false);
	            mLoupePopup.dismiss();					//渐变消失
	            view.setCursorHidden(false);

	            mode = Mode.UNDEFINED;
	            // With a callback the method returns here; without one it falls through to the
	            // final return, so the event is consumed either way.
	            if (longPressCallback != null) {
	            	longPressCallback.onRelease();
	            	return true;
	            }
	        }break;

	        case MotionEvent.ACTION_MOVE: {
	        	if (mode == Mode.PINCHZOOM) {
	        		float distance = getFingerSpacing(me);

			        // Moves at 10 px spacing or less are skipped, and lastDistance stays
			        // unchanged.
			        if (distance > 10f) {
			        	view.setCursorHidden(true);

			            // This scale is relative to the previous step, not to the start of the
			            // gesture; spacing going from 200 to 220 gives 1.1.
			            float scale = distance / lastDistance;
			            calcMidPoint(midPoint, me);
			            // The focal point is halfway between the previous and current midpoints,
			            // e.g. (100,100) and (110,120) give (105,110).
			            float focalX = (lastMidPoint.x + midPoint.x) / 2;
			            float focalY = (lastMidPoint.y + midPoint.y) / 2;

			            view.setPivot(focalX, focalY);

			            float dx = midPoint.x - lastMidPoint.x;
			            float dy = midPoint.y - lastMidPoint.y;

			            // 这里以取两指中间点作为缩放焦点。
			            view.zoomAt(focalX, focalY, scale, scale);
			            // Pans by the midpoint's movement after scaling, so the image follows both
			            // fingers.
			            view.translate(dx, dy);

			            lastDistance = distance;
			            lastMidPoint.set(midPoint);
			        }
	            }
		        else if (mode == Mode.DRAW) {
		            // Drawing moves refresh the point the loupe magnifies and keep the loupe rect
		            // centred on the finger.
		            downX = rawX;
		            downY = rawY;

		            view.setShowCursor(true);
		            view.strokeTo(rawX, rawY);
		            loupeRect.offsetTo(rawX - loupeRadius, rawY - loupeRadius);
		        }
	        	
	        	// Runs on every move in any mode. A width and height of -1 keep the popup's
	        	// current size, so only its x changes.
	        	mLoupePopup.update(mPopupPosition.x, popYOffset, -1, -1);

	            mLoupeView.invalidate();
            }

            return true;

	        // Mirrors ACTION_UP for pinch cleanup, but it neither ends a drawing stroke nor resets
	        // the mode.
	        case MotionEvent.ACTION_CANCEL: {
	            v.removeCallbacks(showPopupTask);
	            mLoupePopup.dismiss();
	            if (pinchState == 2) {
	                view.finishZoom();
	                view.commitZoom();
	            }
	            pinchState = 0;
	            view.invalidate();
                
                if (longPressCallback != null) {
                	longPressCallback.onRelease();
                	return true;
                }
            }break;

	        // Lifting the second finger ends the pinch, but the mode stays PINCHZOOM. Moves of the
	        // remaining finger then find a spacing of 0 and change nothing.
	        case MotionEvent.ACTION_POINTER_UP: {
	            if (pinchState == 2) {
	                view.finishZoom();
	                view.commitZoom();
	            }
	            pinchState = 0;
	            view.invalidate();
	            v.removeCallbacks(showPopupTask);

	            Debug.log("beauty","mBorderRect.height() = " + borderRect.height() +
	            		"~~mBorderRect.width() = " + borderRect.width());
            }break;
        }

    	// Returning true keeps the rest of the gesture coming to this listener.
    	return true;
    }

    /**
     * 更新圆圈的大小。
     */
    private void updateLoupeSize() {
    	//放大镜的长和宽
        if (borderRect.height() < loupeRadius * 2 || borderRect.width() < loupeRadius * 2) {
            // The image rectangle is smaller than the loupe's diameter, so the radius shrinks to
            // half its shorter side; a 300×500 rectangle gives 150. A new popup of the new size
            // replaces the old one, and loupeRect is reset to the origin at the new size.
            loupeRadius = (int) Math.min(borderRect.height(), borderRect.width()) / 2;
            if(null != mLoupePopup){
            	mLoupePopup = null;
				mLoupePopup = new PopupWindow(mLoupeView, (loupeRadius << 1), (loupeRadius << 1));
            }else{
            	mLoupePopup = new PopupWindow(mLoupeView, (loupeRadius << 1), (loupeRadius << 1));
            }

            if(loupeRect == null){
            	loupeRect = new RectF(0, 0, (loupeRadius << 1), (loupeRadius << 1));
            }else{
            	loupeRect.set(0, 0, (loupeRadius << 1), (loupeRadius << 1));
			}
        } else if (loupeRadius < DisplayConfig.screenWidth / 6){
            // The radius was shrunk earlier and the image now has more room, so it grows back to
            // half the shorter side, capped at a sixth of the screen width.
            if (Math.min(borderRect.height(), borderRect.width()) / 2 > DisplayConfig.screenWidth / 6) {
                loupeRadius = DisplayConfig.screenWidth / 6;
            }else{
            	loupeRadius = (int) Math.min(borderRect.height(), borderRect.width()) / 2;
            }

            if(null != mLoupePopup){
            	mLoupePopup = null;
            	mLoupePopup = new PopupWindow(mLoupeView, (loupeRadius << 1), (loupeRadius << 1));
            }else{
            	mLoupePopup = new PopupWindow(mLoupeView, (loupeRadius << 1), (loupeRadius << 1));
            }

            if(loupeRect == null){
            	loupeRect = new RectF(0, 0, (loupeRadius << 1), (loupeRadius << 1));
            }else{
            	loupeRect.set(0, 0, (loupeRadius << 1), (loupeRadius << 1));
			}
        }
    }

	// 显示放大镜的任务，会在down后延迟200毫秒执行，若不抬手即弹出，若抬手则取消。
    Runnable showPopupTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing while display is turned off through setCanShow, or if a popup or view
            // is missing.
            if (!mCanShow || mLoupePopup == null || view == null)
            	return;

            // Dismissing first lets showAtLocation place the popup again even if it is already up.
            if (mLoupePopup.isShowing())
            	mLoupePopup.dismiss();

            mLoupePopup.showAtLocation(view, Gravity.LEFT|Gravity.TOP, mPopupPosition.x, popYOffset);
        }
    };

    //放大镜
    class LoupeView extends View {
        /**
         * bitmapPaint uses SRC_IN, so the photo appears only where the rounded background has
         * already been painted.
         */
        private Paint bitmapPaint, maskPaint, circlePaint;
        private float cornerRadius;

        /**
         * Paints the outer listener holds are created only when not yet set.
         */
        public LoupeView(Context context) {
            super(context);

            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setColor(0xff008000);
            bitmapPaint.setStyle(Paint.Style.FILL);
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

            if(null == mStrokePaint){
    			mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	        mStrokePaint.setStyle(Style.STROKE);
    	        mStrokePaint.setColor(0xFFFFFFFF);
    	        mStrokePaint.setAntiAlias(true);
    	        mStrokePaint.setStrokeWidth(2f);
    		}
    		if(null == mBorderPaint){
    			mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	        mBorderPaint.setStyle(Style.STROKE);
    	        mBorderPaint.setColor(0xFFFFFFFF);
    	        mBorderPaint.setAntiAlias(true);
    	        mBorderPaint.setStrokeWidth(2.0f*DisplayConfig.density);
    		}
    		if(null == mFillPaint){
    			mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	        mFillPaint.setStyle(Style.FILL);
    	        mFillPaint.setColor(0x7FFFFFFF);
    	        mFillPaint.setAntiAlias(true);
    		}
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setStyle(Style.FILL);
            circlePaint.setColor(Color.WHITE);

            // The rounded corners of the loupe's frame come from a dimension resource.
            cornerRadius = context.getResources().getDimension(R.dimen.beauty_pop_view_round_coners);
        }

        // 绘制图片。
        @Override
        protected void onDraw(Canvas canvas) {
            float x = downX;
            float y = downY;

            Matrix m = new Matrix();
            imageMatrix.invert(m);
            float[] fs = new float[]{x, y};
            m.mapPoints(fs);

            RectF src = new RectF();

            float yf = 0, xf = 0;

            // Shifts loupeRect back inside borderRect, and the shift stays in loupeRect until the
            // next down or move re-centres it. For example, left 220 against a border left of 250
            // moves the rect 30 to the right and sets xf to 30.
            if (loupeRect.top < borderRect.top) {
                yf = borderRect.top - loupeRect.top;
                loupeRect.offset(0, yf);
            }

            if (loupeRect.bottom > borderRect.bottom) {
                yf = borderRect.bottom - loupeRect.bottom;
                loupeRect.offset(0, yf);
            }

            if (loupeRect.left < borderRect.left) {
                xf = borderRect.left - loupeRect.left;
                loupeRect.offset(xf, 0);
            }

            if (loupeRect.right > borderRect.right) {
                xf = borderRect.right - loupeRect.right;
                loupeRect.offset(xf, 0);
            }
            // Maps the clamped view-space rect through the inverse display matrix to get the
            // bitmap region; the Rect built below truncates it to whole pixels.
            m.mapRect(src, loupeRect);
            RectF dst = new RectF(0, 0, loupeRadius * 2, loupeRadius * 2);

            // Painting order is the white rounded background, the photo via SRC_IN, the stroke
            // layer, and finally a white border.
            canvas.drawRoundRect(dst, cornerRadius, cornerRadius, circlePaint);

            canvas.drawBitmap(view.sourceBitmap,
            		new Rect((int)src.left, (int)src.top,
            				(int)src.right, (int)src.bottom), dst, bitmapPaint);
            canvas.drawBitmap(view.strokeBitmap,
            		new Rect((int)src.left, (int)src.top,
            				(int)src.right, (int)src.bottom), dst, maskPaint);

            canvas.drawRoundRect(dst, cornerRadius, cornerRadius, mBorderPaint);

            //绘制矩形框的中心圆点
            float pathX,pathY;
            // The dot sits at the loupe centre minus the clamp shift, so it marks where the finger
            // really is. With width 360 and xf 30, x is 150.
            pathX = this.getWidth()/2 - xf;
            pathY = this.getHeight()/2 - yf;
            canvas.drawCircle(pathX, pathY, view.penSize/2, mFillPaint);
            canvas.drawCircle(pathX, pathY, view.penSize/2, mStrokePaint);
        }
    }
}
