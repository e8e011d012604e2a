/*
 * Keeps a bitmap and the geometry that fits it to the view: the first onSizeChanged after
 * loadBitmap or setBitmap computes the fit scale and a centred display rectangle. Callers move the
 * overlays with setStartPoint, setFinalPoint, setDragging and the visibility setters; each move
 * invalidates, and onDraw paints the bitmap and then whichever circles are enabled.
 * dispatchSlimChange turns a drag into bitmap-relative ratios, plus a size scaled by the current
 * zoom, for the listener. setOperateEnable switches the listener and the overlays on or off
 * together.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.view.MultiFaceBaseView;
import com.mt.mtxx.config.DisplayConfig;

/**
 * Displays the bitmap through displayMatrix and overlays a start circle, a final circle with an
 * arrow, or a centre circle. Drags are reported to the listener as ratios of bitmap size.
 */
public class SlimFaceView extends MultiFaceBaseView {
	private Bitmap mBitmap;  
    private boolean mInitialized;  
 
    private int mViewWidth;
    private int mViewHeight;
    
    private int mBitmapWidth;
    private int mBitmapHeight;
    
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Accumulated zoom, set to 1 by the first fit and multiplied by each onScale or scaleAt
     * factor; dispatchSlimChange uses it to scale the size it reports.
     */
    private float mScale;
    /**
     * Bitmap pixels per view pixel at fit, from calcFitScale; a 3000-pixel-wide bitmap fitted into
     * 1000 view pixels gives 3.
     */
    private float mBmpScale;
    
    private RectF mDisplayRect;  
    private Bitmap mDisplayBitmap;  
    private Canvas mDisplayCanvas;  
    
    private float mTouchX;  
    private float mTouchY;
   
    private SlimFaceListener mListener;  
    private SlimFaceListener mDefaultListener;
    
    private boolean mStartVisible = false;
    private boolean mFinalVisible = false;
    
    public boolean mShowCenter = false;
    
    private Paint mDashPaint;  
    private Paint mFinalPaint;  
    private Paint mLinePaint;  
    private Paint mShadowPaint;  
    private Paint mArrowPaint;
    private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    
    private PathEffect mDashEffect;  
    
    /**
     * Overlay centres in view coordinates, drawn as they are by onDraw; they are not mapped
     * through displayMatrix.
     */
    private float mStartX, mStartY;
    
	private float mFinalX, mFinalY;
	
	/**
	 * Circle radius in pixels, recomputed on every draw as SlimFaceActivity.afterCreate() / 2 with
	 * integer division, so 81 gives 40.
	 */
	private int mRadius;
	private float mAngle;
	
	/**
	 * When false, onDraw draws none of the three overlays; it changes only through
	 * setOperateEnable.
	 */
	private boolean mRangeEnable = true;
	
	private boolean mIsMultiFace;
	private boolean mIsFirstEnter;
	/**
	 * When false, onDraw returns at once and not even the bitmap is painted.
	 */
	private boolean mOpenOnDraw = true;

	public SlimFaceView(Context context) {  
        super(context);  
        initPaints();  
    }  
    
    public SlimFaceView(Context context, AttributeSet attrs) {  
    	super(context, attrs);  
        initPaints();  
    }  
    
    // Ratio of bitmap size to view size along the side that limits the fit.
    private float calcFitScale(int viewWidth, int viewHeight, int bmpWidth, int bmpHeight) {
    	float scaleV = (float)viewWidth / (float)viewHeight;
    	float scaleBmp = (float)bmpWidth / (float)bmpHeight;
        
    	// Example: a view of 1000x500 (ratio 2.0) and a bitmap of 3000x1000 (ratio 3.0); the
    	// bitmap is relatively wider, so width limits and the result is 3000/1000 = 3. A zero
    	// height gives an infinite or NaN ratio in float arithmetic, not an exception.
    	return(scaleV < scaleBmp) ? (float)bmpWidth/(float)viewWidth : (float)bmpHeight/(float)viewHeight;
    }
    
    /**
     * Records the factor only; displayMatrix is left as it is, unlike in scaleAt.
     */
    public void onScale(float s) {
    	mScale *= s;
    }
    
    public void translateBy(float x, float y) {
    	// postTranslate applies after the existing transform, so x and y are in view pixels.
    	displayMatrix.postTranslate(x, y);
        invalidate();  
    }
    
    public void scaleAt(float cx, float cy, float s, float ignored) {
    	mScale *= s;
    	// Scales about the view point (cx, cy) and keeps mScale in step with the matrix; unlike
    	// translateBy, no redraw is requested here.
    	displayMatrix.postScale(s, s, cx, cy);
    }
    
    private void initPaints() {  
        // In edit mode every overlay paint stays null; onDraw also returns before using them in
        // edit mode.
        if (isInEditMode()) return;  
        
        // Dashes of 10 on and 10 off give the start circle its dotted ring; the final and centre
        // circles use the solid mFinalPaint.
        mDashEffect = new DashPathEffect(new float[]{10,10,10,10},1);  
        mDashPaint = new Paint();  
        mDashPaint.setAntiAlias(true);  
        mDashPaint.setPathEffect(mDashEffect);  
        mDashPaint.setColor(0xffa9a9a9);  
        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setStrokeWidth(2 * DisplayConfig.density);  
        
        mFinalPaint = new Paint();  
        mFinalPaint.setAntiAlias(true);    
        mFinalPaint.setColor(0xffa9a9a9);  
        mFinalPaint.setStyle(Paint.Style.STROKE);
        mFinalPaint.setStrokeWidth(2 * DisplayConfig.density);
        
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);    
        mLinePaint.setColor(0xffa9a9a9);  
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * DisplayConfig.density);
        
        mShadowPaint = new Paint();  
        mShadowPaint.setAntiAlias(true);    
        mShadowPaint.setColor(Color.BLACK);  
        // Alpha 80 of 255 makes the filled disc a translucent dark tint over the photo inside each
        // circle.
        mShadowPaint.setAlpha(80);
        mShadowPaint.setStyle(Paint.Style.FILL);
        
        mArrowPaint = new Paint();  
        mArrowPaint.setAntiAlias(true);    
        mArrowPaint.setColor(Color.WHITE);  
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(2 * DisplayConfig.density);
        
        mInitialized = false;  
    }  
    
    // Direction of the arrow from the start point to the final point, in degrees.
    private float calcAngle(float startX, float startY, float finalX, float finalY) {
        float offsetX = startX - finalX;
        float offsetY = startY - finalY;
        // The offset runs from the final point back to the start, and asin of offsetX over the
        // distance lies between -90 and 90; each sign case below maps it to a clockwise canvas
        // rotation that turns the +x axis toward the start. Example: start 10 right of and 10
        // below the final point gives asin(0.707) = 45, and the last branch returns 90 - 45 = 45.
        float angle = (float) (Math.asin(offsetX / Math.sqrt(offsetX*offsetX + offsetY*offsetY)) * 180 / Math.PI);
        
        // Coincident points give 0/0, so asin is NaN and 0 is returned instead.
        if (Float.isNaN(angle)) return 0;
        
        if (offsetX >= 0 && offsetY <= 0) {
        	return angle - 90;
        } else if (offsetX <= 0 && offsetY <= 0) {
        	return angle - 90;
        } else if (offsetX <= 0 && offsetY >= 0) {
        	return -270 - angle;
        } else if (offsetX >= 0 && offsetY >= 0) {
        	return 90 - angle;
        }
        
        
        return 0;
    }
    
    private void setRangeEnable(boolean en) {
    	mRangeEnable = en;
    }
    
    /**
     * While true, onDraw paints only the bitmap and skips every overlay.
     */
    private boolean mDragging = false;
    
    /**
     * Replays the animation from animStartMatrix on every frame, so the elapsed time drives the
     * whole transform and nothing accumulates. Once animDuration has passed, endAnimation runs
     * and the bitmap is drawn with displayMatrix. With draw false the matrix still advances but
     * nothing is painted.
     */
    public void drawAnimation(Canvas canvas, boolean draw) {
		if (isAnimating) {
			animMatrix.set(animStartMatrix);
			
			long currentTime = System.currentTimeMillis();
			
			long timeElapsed = currentTime - animStartTime;

			if (timeElapsed <= animDuration) {
				float dx = timeElapsed * animTranslateSpeedX;
				float dy = timeElapsed * animTranslateSpeedY;
				
				if (animScaleSpeed != 1) {
					// Scale grows linearly with time: with animScaleSpeed at 0.001 per ms, 500 ms
					// gives s = 1.5.
					float s = 1 + timeElapsed * animScaleSpeed;
					animMatrix.postScale(s, s, animCenter.x, animCenter.y);
				}

				// Translation comes after the scale, so the scale pivots on the untranslated
				// animCenter.
				animMatrix.postTranslate(dx, dy);
				
				if (animRotateSpeed != 0) {
					// The rotation pivot is animCenter shifted by the same (dx, dy), so it turns
					// about the moved centre.
					animMatrix.postRotate(timeElapsed * animRotateSpeed, dx + animCenter.x, dy + animCenter.y);
				}
				
				if (draw) {
					canvas.drawBitmap(mBitmap, animMatrix, mBitmapPaint);
				}
				
				// Requests the next frame while the animation runs; the loop ends once timeElapsed
				// passes animDuration.
				invalidate();
			} else {
				endAnimation();
				
				if (draw) {
					canvas.drawBitmap(mBitmap, displayMatrix, mBitmapPaint);
				}
			}
	    } else {
	    	if (draw) {
				canvas.drawBitmap(mBitmap, displayMatrix, mBitmapPaint);
	    	}
			return;
		}
		
		return;
	}
    
    public void setTouchPoint(float x, float y) {  
    	mTouchX = x;  
        mTouchY = y; 
    }  
    
    private RectF mTempRect = new RectF();
    
    public void setStartVisible(boolean visible) {
    	mStartVisible = visible;
    }
    
    /**
     * The arguments are view coordinates. They are mapped through the inverse of displayMatrix into
     * bitmap pixels, then divided by the bitmap size. Example: on a 1000-pixel-wide bitmap, x =
     * 250 gives a ratio of 0.25.
     */
    public void dispatchSlimChange(float startX, float startY, float finalX, float finalY) {
    	Log.i("CosmeticView", "startX=" + startX + "startY" + startY + "endX" + finalX + "endY" + finalY);
    	
    	float[] points = new float[4];
    	points[0] = startX;
    	points[1] = startY;
    	points[2] = finalX;
    	points[3] = finalY;
    	
    	Matrix matrix = new Matrix();  
        // Matrix.invert returns false and leaves its argument untouched when displayMatrix is
        // singular, so the points then pass through the identity unchanged.
        displayMatrix.invert(matrix);
        matrix.mapPoints(points);
    	
        startX = points[0];
        startY = points[1];
        finalX = points[2];
        finalY = points[3];
        
        float startRatioX = startX / mBitmapWidth;
        float startRatioY = startY / mBitmapHeight;
        float finalRatioX = finalX / mBitmapWidth;
        float finalRatioY = finalY / mBitmapHeight;
        		
    	// Nothing is reported while the listener is null, which is what setOperateEnable(false)
    	// sets up.
    	if (mListener != null) {
    		Debug.d("test", "mBitmapWidth = " + mBitmapWidth + "mScale = " + mScale + "bmpScale = " + mBmpScale);
    		// The last value is display width times zoom: a 3000-pixel bitmap with mBmpScale 3 and
    		// mScale 2 gives 3000 / 3 * 2 = 2000.
    		mListener.onSlim(startRatioX, startRatioY, finalRatioX, finalRatioY, (float)mBitmapWidth/mBmpScale * mScale);
    	}
    }
    
    public void setFinalVisible(boolean visible) {
    	mFinalVisible = visible;
    }
    
    public void setStartPoint(float x, float y) {
    	mStartX = x;
    	mStartY = y;
    	
    	Debug.d("test", "setStartPoint x = " + x + "y = " + y);
    	
    	invalidate();
    }
    
    public void setDragging(boolean isDragging) {
    	Log.i("CosmeticView", "isDragging" + isDragging);
    	mDragging = isDragging;  
    	invalidate();
    }
    
    public void setFinalPoint(float x, float y) {
    	mFinalX = x;
    	mFinalY = y;
    	
    	Debug.d("test", "setFinalPoint x = " + x + "y = " + y);
    	
    	invalidate();
    }
    
    @Override  
    public float getScale() {  
    	Log.i("CosmeticView", "mScale=" + mScale);
        // The accumulated zoom, not the fit ratio mBmpScale.
        return mScale;  
    }  
    
    @Override  
    protected void onDraw(Canvas canvas) {  
    	
    	if (!mOpenOnDraw) {
    		return;
    	}
    	
    	// The multi-face path draws one frame through the base view's animation, skips all
    	// overlays, then clears the flag, so the next draw takes the normal path unless
    	// setIsMultiFace(true) is called again.
    	if (mIsMultiFace) {
    		if (!mIsFirstEnter) {
    			drawAnimation(canvas, true);
    		} else {
    			drawEnterAnimation(canvas, true);
    		}
    		
    		afterMultiFaceDraw();
    		mIsMultiFace = false;
    		return;
    	}
        
        if (isInEditMode() || !BitmapUtil.isBitmapValid(mBitmap)) return;  
        
        // mDisplayRect is set only by the fitting pass in onSizeChanged, so nothing is drawn until
        // that has run with a valid bitmap.
        if (mDisplayRect == null) {
        	return;
        }
        
        canvas.drawBitmap(mBitmap, displayMatrix, mBitmapPaint);
        mTempRect.setEmpty();
        
        // While dragging only the bitmap is drawn.
        if (mDragging) {
        	return;
        }
        
        mRadius = SlimFaceActivity.afterCreate() / 2;
        
        // Start circle: dashed ring, a fill one density unit smaller, and four ticks on its axes
        // from a third to two thirds of the radius, leaving the centre clear; with radius 60 each
        // tick spans 20 to 40 pixels from the centre.
        if (mStartVisible && mRangeEnable) {
        	canvas.drawCircle(mStartX, mStartY, mRadius, mDashPaint);
            canvas.drawCircle(mStartX, mStartY, mRadius - 1 * DisplayConfig.density, mShadowPaint);  
            
            canvas.drawLine(mStartX - 2 * mRadius/3, mStartY, mStartX - mRadius/3, mStartY, mLinePaint);
            canvas.drawLine(mStartX, mStartY - 2 * mRadius/3, mStartX, mStartY - mRadius/3, mLinePaint);
            
            canvas.drawLine(mStartX + mRadius/3, mStartY, mStartX + 2 * mRadius/3, mStartY, mLinePaint);
            canvas.drawLine(mStartX, mStartY + 2 * mRadius/3, mStartX, mStartY + mRadius/3, mLinePaint);
        }
        
        if (mFinalVisible && mRangeEnable) {
        	canvas.drawCircle(mFinalX, mFinalY, mRadius, mFinalPaint);  
            canvas.drawCircle(mFinalX, mFinalY, mRadius - 1 * DisplayConfig.density, mShadowPaint);  
            
            canvas.drawLine(mFinalX - 2 * mRadius/3, mFinalY, mFinalX - mRadius/3, mFinalY, mLinePaint);
            canvas.drawLine(mFinalX, mFinalY - 2 * mRadius/3, mFinalX, mFinalY - mRadius/3, mLinePaint);
            
            canvas.drawLine(mFinalX + mRadius/3, mFinalY, mFinalX + 2 * mRadius/3, mFinalY, mLinePaint);
            canvas.drawLine(mFinalX, mFinalY + mRadius/3, mFinalX, mFinalY + 2 * mRadius/3, mLinePaint);
            
            // Arrow shaft from start to final; the head is two 15-pixel rays at 30 degrees either
            // side of the direction back toward the start.
            canvas.drawLine(mStartX, mStartY, mFinalX, mFinalY, mArrowPaint);
            
            mAngle = calcAngle(mStartX, mStartY, mFinalX, mFinalY);
            
            // save and restore keep each rotation to a single ray, so later drawing is not
            // rotated.
            canvas.save();
            canvas.rotate(mAngle + 30, mFinalX, mFinalY);
            canvas.drawLine(mFinalX, mFinalY, mFinalX + 15, mFinalY, mArrowPaint);
            canvas.restore();
            
            canvas.save();
            canvas.rotate(mAngle - 30, mFinalX, mFinalY);
            canvas.drawLine(mFinalX, mFinalY, mFinalX + 15, mFinalY, mArrowPaint);
            canvas.restore();
            
        }
        
        // This writes the view centre into mFinalX and mFinalY, so the final point holds the
        // centre until setFinalPoint changes it again.
        if (mShowCenter && mRangeEnable) {
        	mFinalX = getWidth() / 2;
        	mFinalY = getHeight() / 2;
        	
        	canvas.drawCircle(mFinalX, mFinalY, mRadius, mFinalPaint);  
            canvas.drawCircle(mFinalX, mFinalY, mRadius - 1 * DisplayConfig.density, mShadowPaint);  
            
            canvas.drawLine(mFinalX - 2 * mRadius/3, mFinalY, mFinalX - mRadius/3, mFinalY, mLinePaint);
            canvas.drawLine(mFinalX, mFinalY - 2 * mRadius/3, mFinalX, mFinalY - mRadius/3, mLinePaint);
            
            canvas.drawLine(mFinalX + mRadius/3, mFinalY, mFinalX + 2 * mRadius/3, mFinalY, mLinePaint);
            canvas.drawLine(mFinalX, mFinalY + mRadius/3, mFinalX, mFinalY + 2 * mRadius/3, mLinePaint);
        }
        
        // Ending every draw with invalidate keeps this path repainting continuously.
        invalidate(); 
    }  
    
    @Override  
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);  
        // The fit runs only once per instance, because mInitialized is never reset after this, and
        // only with a live bitmap; a call before loadBitmap or setBitmap does nothing beyond the
        // superclass.
        if (!isInEditMode() && !mInitialized  
                    && mBitmap != null && !mBitmap.isRecycled()) {  
        	mViewWidth = w;
        	mViewHeight = h;
        	
        	mBmpScale = calcFitScale(mViewWidth, mViewHeight, mBitmap.getWidth(), mBitmap.getHeight());
        	
        	mDisplayWidth = (int) ((float)mBitmapWidth/mBmpScale);  
        	mDisplayHeight = (int) ((float)mBitmapHeight/mBmpScale);  
        	
        	
        	// Centres the display rectangle; a 1000x500 view with a 1000x333 display gives left 0
        	// and top (500 - 333) / 2 = 83.
        	int left = (mViewWidth - mDisplayWidth)/2;
        	int top = (mViewHeight - mDisplayHeight)/2;

        	mDisplayRect = new RectF(left, top, left + mDisplayWidth, top + mDisplayHeight);  
            
        	mDisplayBitmap = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight,  
						Bitmap.Config.ARGB_8888);  
        	
        	mDisplayCanvas = new Canvas(mDisplayBitmap);  
            // Zoom starts again at 1 whenever the fit is computed.
            mScale = 1.0f;
            mInitialized = true;  
        }  
    }  
    
    public void loadBitmap(Bitmap bmp, boolean init) {	
    	// An invalid bitmap is ignored and the previous one stays; init is handed to setupBitmap
    	// unchanged.
    	if (BitmapHelper.isValid(bmp)) {
    		mBitmap = bmp;

    		mBitmapWidth = bmp.getWidth();
    		mBitmapHeight = bmp.getHeight();
    		
    		setupBitmap(bmp, init);
        }
    }
    
    public void setBitmap(Bitmap bitmap) {
    	// Unlike loadBitmap, this only records the bitmap and its size, with no setupBitmap call
    	// and only a null check.
    	if (bitmap != null) {
    		mBitmap = bitmap;
    		mBitmapWidth = bitmap.getWidth();
    		mBitmapHeight = bitmap.getHeight();
    	}
    }
    
    public void setIsMultiFace(boolean isMutiFace) {
    	mIsMultiFace = isMutiFace;
    }
    
    public void setOnSlimFaceListener(SlimFaceListener l) {  
        mListener = l;
        // The first non-null listener becomes the default that setOperateEnable(true) restores;
        // later calls change only mListener.
        if (mDefaultListener == null) {
        	mDefaultListener = l;
        }
    }  
    
    public void setmIsFirstEnter(boolean isFirstEnter) {
    	mIsFirstEnter = isFirstEnter;
    }
    
    public void setOpenOnDrawMethod(boolean openOnDraw) {
    	mOpenOnDraw = openOnDraw;
    }
    
    public void setOperateEnable(boolean enable) {
    	// Disabling clears the listener, so dispatchSlimChange reports nothing, and hides all
    	// overlays; enabling restores the default listener, not the last one set.
    	setOnSlimFaceListener(enable?mDefaultListener:null);  
    	
    	setRangeEnable(enable);
    }  
    
    
    /**
     * Receives the start and final points as fractions of bitmap width and height (0 to 1 for
     * points on the bitmap), plus the zoom-scaled display width.
     */
    public static interface SlimFaceListener {  
        public void onSlim(float startX, float startY, float finalX, float finalY, float radius);  
    } 
    
}
