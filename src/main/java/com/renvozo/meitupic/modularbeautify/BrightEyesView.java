/*
 * Shows the photo through the inherited display matrix and records brush strokes in bitmap
 * coordinates. The stroke in progress is drawn on a layer over the photo, while all strokes build
 * up on a mask handed to a callback when each stroke ends. The BrightEyesListener created in the
 * constructor drives painting through startStroke, strokeTo and endStroke, and pinching through
 * zoomAt and translate. onSizeChanged lays out once, when a valid source bitmap exists: it
 * computes the fit scale and centred image rectangle and allocates both bitmaps. onDraw paints the
 * photo and stroke layer, then passes the matrix and image rectangle back to the listener for the
 * loupe.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.view.MultiFaceBaseView;

public class BrightEyesView extends MultiFaceBaseView {

	private int viewWidth, viewHeight;				// view的宽和高
	private int bitmapWidth, bitmapHeight;			// 原始图片的宽和高。
	private int scaledBitmapWidth, scaledBitmapHeight;	//图片被scale之后的宽和高
	/**
	 * Where the whole image sits in the view at zoom 1, centred; the listener uses it as the
	 * loupe's bounds.
	 */
	private RectF imageRect;		//整张图在view中占用的矩形
	/**
	 * Product of all pinch steps since onSizeChanged set it to 1. Stroke widths are divided by it
	 * so the brush keeps the same size on screen.
	 */
	private float zoomScale;
    /**
     * Bitmap pixels per view pixel at the fitted size, from computeScale; a 2000 px bitmap fitted
     * into 1000 view px gives 2.
     */
    private float bitmapScale;	//scale = 这个尺寸的图，在现有view的情况下，需要除以多少....

	// mask用以存储笔迹的效果。
	private Bitmap maskBitmap;
	/**
	 * Both stroke canvases are created in onSizeChanged and stay null until then.
	 */
	private Canvas maskCanvas;
    private Paint strokePaint;
    public Bitmap sourceBitmap;
    /**
     * Same size as the source; it holds only the stroke in progress and is cleared before each
     * redraw of the path and after each stroke ends.
     */
    public Bitmap strokeBitmap;
    private Canvas paintCanvas;
    /**
     * Stored in bitmap coordinates, because points are mapped through the inverse display matrix
     * before they are added.
     */
    private Path strokePath;

	private float pivotX, pivotY;			// 双指缩放下的缩放焦点
	private boolean showCursor =false;
	/**
	 * When set, onDraw moves the cursor dot to the view centre.
	 */
	public boolean centered = false;
	private boolean canShow = true;			//气泡是否显示，通过setCanShow供BrightEyesListener修改
	private boolean cursorHidden = false;
	/**
	 * Cursor position in view coordinates.
	 */
	private float cursorX;
	private float cursorY;
	/**
	 * Last point accepted into the path, in bitmap coordinates.
	 */
	private float lastX, lastY;
	private boolean sizeInitialized;    	//尺寸初始化后置为true
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private BrightEyesListener touchListener;
	private Paint cursorFillPaint;
	private Paint cursorStrokePaint;
	/**
	 * Brush diameter in view pixels; the cursor dot and the loupe dot are drawn with half of it as
	 * radius.
	 */
	public int penSize = 15;

	private boolean firstEnter;
	private boolean multiFace;
	/**
	 * When false, onDraw returns before drawing anything.
	 */
	private boolean openOnDraw = true;

	public interface BitmapCallback {
		public void onBitmapUpdated(Bitmap bitmap);
	}

	private BitmapCallback defaultCallback;
	private BitmapCallback bitmapCallback;

    private final RectF tempRect = new RectF();
    /**
     * In edit mode it returns before setting anything up, so the listener and stroke paint stay
     * null. Otherwise the stroke paint is half-transparent white with round joins and caps.
     */
    public BrightEyesView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
            return;
        }

		sizeInitialized = false;
		strokePath = new Path();
		touchListener = new BrightEyesListener(context, this);
		setOnTouchListener(touchListener);

        setFocusable(true);
        
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(false);
	    strokePaint.setColor(0x7FFFFFFF);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(penSize);
	}


    //计算图片相对view的缩放比例
    private float computeScale(int vWidth, int vHeight,
			int bmpWidth, int bmpHeight) {
		// Returns the ratio along the side that limits the fit. For a view of 1000×1500 (aspect
		// 0.67) and a bitmap of 2000×2000 (aspect 1.0), 0.67 < 1.0, so the result is 2000/1000 = 2
		// and the bitmap fits as 1000×1000.
		float hScale = bmpWidth / (float) vWidth;
		float vScale = bmpHeight / (float) vHeight;
		return (vWidth / (float) vHeight < bmpWidth / (float) bmpHeight) ? hScale
				: vScale;
	}

    //清空笔触路径
	private void clearStroke() {
		// Wipes the whole stroke layer to transparent, or does nothing before onSizeChanged has
		// created the canvas.
		if (paintCanvas != null) {
			Paint p = new Paint();
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			this.paintCanvas.drawPaint(p);
			invalidate();
		}
	}

	/**
	 * 设置是否支持“缩放”
	 * @param enable
	 */
    private void setZoomEnable(boolean enable) {
		// Only the loupe, cursor and stroke painting are switched off; pinch zoom still runs in
		// the listener.
		if (touchListener != null) {   //控制放大镜和点滴的显示
			touchListener.setCanShow(enable);
		}
    }

    @Override
    public float getScale() {
        return this.zoomScale;
    }

    /**
     * 清空遮罩。
     */
    public void clearMask() {
    	//笔迹画时是在maskBitmap上画的，这里执行了颜色全部清除，就跟刚开始的一样
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Requires maskCanvas, which exists only after onSizeChanged has run its setup.
		this.maskCanvas.drawPaint(p);
    }

	/**
	 * 应用缩放尺度。
	 * @param scale 缩放尺度
	 */
	public void onScale(float scale) {
		// Changes only the stored scale, not displayMatrix.
		zoomScale *= scale;
	}

	/**
	 * 将用户操作的移动映射到画布上。
	 * @param x 横坐标移动量
	 * @param y 纵坐标移动量
	 */
	public void translate(float x, float y) {
		displayMatrix.postTranslate(x, y);
		invalidate();
	}

	/**
	 * 对画布进行缩放，作用到zoomScale和displayMatrix上。
	 * @param cx 缩放焦点
	 * @param cy
	 * @param sx 缩放尺度
	 * @param sy
	 */
	public void zoomAt(float cx, float cy, float sx, float sy) {
		// sx is used for both axes and sy is not read. Scaling happens around the focal point in
		// view coordinates; zoomScale 1.5 times 1.1 becomes 1.65.
		displayMatrix.postScale(1.0f * sx, 1.0f * sx, cx, cy);
		zoomScale *= sx;
	}

	public void setAutoHide(boolean auto) {

	}

	public void setPivot(float x, float y) {
		this.pivotX = x;
		this.pivotY = y;
	}

	public void setCursorHidden(boolean hidden) {
		cursorHidden = hidden;
		invalidate();
	}

	public void loadBitmap(Bitmap bitmap, boolean forceReload) {
		// Invalid bitmaps are ignored. The stroke bitmaps are sized in onSizeChanged, which runs
		// its setup only once.
		if (BitmapHelper.isValid(bitmap)) {
			sourceBitmap = bitmap;

			bitmapWidth = sourceBitmap.getWidth();
			bitmapHeight = sourceBitmap.getHeight();

			setupBitmap(bitmap, forceReload);
		}
	}

	//按动画进度绘制原图，动画结束后按当前矩阵绘制
	public void drawAnimated(Canvas canvas, boolean draw) {
		// Rebuilds animMatrix from its start matrix each frame, using elapsed ms times the per-ms
		// speeds. Scale is 1 + elapsed × speed, so 100 ms at 0.002 gives 1.2. invalidate keeps
		// frames coming until the duration passes; after that endAnimation runs and the display
		// matrix is used.
		if (isAnimating) {
			animMatrix.set(animStartMatrix);
			long elapsed = System.currentTimeMillis() - animStartTime;
			if (elapsed <= animDuration) {
				if (animScaleSpeed != 1.0f) {
					float scale = elapsed * animScaleSpeed + 1.0f;
					animMatrix.postScale(scale, scale, animCenter.x, animCenter.y);
				}
				float dx = elapsed * animTranslateSpeedX;
				float dy = elapsed * animTranslateSpeedY;
				animMatrix.postTranslate(dx, dy);
				if (animRotateSpeed != 0.0f) {
					animMatrix.postRotate(elapsed * animRotateSpeed, dx + animCenter.x, dy + animCenter.y);
				}
				if (draw) {
					canvas.drawBitmap(sourceBitmap, animMatrix, bitmapPaint);
				}
				invalidate();
			} else {
				endAnimation();
				if (draw) {
					canvas.drawBitmap(sourceBitmap, displayMatrix, bitmapPaint);
				}
			}
		} else if (draw) {
			canvas.drawBitmap(sourceBitmap, displayMatrix, bitmapPaint);
		}
	}

	public void strokeTo(float x, float y) {
        float[] points = new float[2];
        points[0] = x;
        points[1] = y;
        Matrix m2 = new Matrix();
        // Converts the touch from view to bitmap coordinates, so the path does not depend on zoom
        // or pan.
        displayMatrix.invert(m2);
        m2.mapPoints(points);
        float mappedX = points[0];
        float mappedY = points[1];

        float dx = Math.abs(mappedX - lastX);
        float dy = Math.abs(mappedY - lastY);
        // Moves under 4 bitmap pixels on both axes are dropped, and the last point and cursor stay
        // put. Otherwise the curve ends at the midpoint, with the last point as control, which
        // smooths the line.
        if (dx >= 4 || dy >= 4) {
            strokePath.quadTo(lastX, lastY, (mappedX + lastX) / 2, (mappedY + lastY) / 2);
            // Width is in bitmap pixels: penSize 15, bitmapScale 2 and zoomScale 1.5 give 20,
            // which looks 15 px wide on screen.
            strokePaint.setStrokeWidth(penSize * bitmapScale / zoomScale);
            // The stroke layer is cleared and redrawn with the whole path, while the mask gets the
            // whole path again on top of what it already holds.
            clearStroke();
            if(canShow){
	            paintCanvas.drawPath(strokePath, strokePaint);
	            maskCanvas.drawPath(strokePath, strokePaint);
            }

            lastX = mappedX;
            lastY = mappedY;

            // 点滴跟随手指在view中的位置
            cursorX = x;
            cursorY = y;
        }
        invalidate();
    }

	public void setShowCursor(boolean st) {
		this.showCursor = st;
	}

	public void startStroke(float x, float y) {
        float[] points = new float[2];
        points[0] = x;
        points[1] = y;
        Matrix m2 = new Matrix();
        displayMatrix.invert(m2);
        m2.mapPoints(points);
        float mappedX = points[0];
        float mappedY = points[1];

        // Each stroke starts a fresh path at the mapped down point.
        strokePath.reset();
        strokePath.moveTo(mappedX, mappedY);

        Debug.log("test","penSize = " + penSize + "bmpScale = " + bitmapScale + "Stroke width = " + penSize * bitmapScale);
        strokePaint.setStrokeWidth(penSize * bitmapScale / zoomScale);
        clearStroke();
        if(canShow){
	        // Null checks are needed because the canvases do not exist before onSizeChanged.
	        if (paintCanvas != null) {
	            paintCanvas.drawPath(strokePath, strokePaint);
	        }
        	
	        if (maskCanvas != null) {
	            maskCanvas.drawPath(strokePath, strokePaint);
	        }
        }

        lastX = mappedX;
        lastY = mappedY;

        cursorX = x;
        cursorY = y;

        invalidate();
    }

	/** 笔触画完了 */
	public void endStroke(float x, float y) {
        // Ends the path at the last accepted point; x and y are not used.
        strokePath.lineTo(lastX, lastY);
        Debug.log("test" ,"penSize = " + penSize + "bmpScale = " + bitmapScale + "penSize * bmpScale = " + penSize * zoomScale + "penSize / bmpScale = " + penSize/bitmapScale);
        strokePaint.setStrokeWidth(penSize * bitmapScale/zoomScale);
        if(canShow){
        	paintCanvas.drawPath(strokePath, strokePaint);
	        maskCanvas.drawPath(strokePath, strokePaint);
        }
        // The mask keeps every stroke, while the path and stroke layer are cleared right after the
        // callback.
        if (bitmapCallback != null) {
			bitmapCallback.onBitmapUpdated(maskBitmap);
        }

        strokePath.reset();
        clearStroke();
        invalidate();
    }

	/**
	 * Called when a second finger lands during drawing. It drops the stroke in progress from the
	 * stroke layer without calling the callback, but whatever strokeTo already drew into the mask
	 * remains.
	 */
	public void getDoubleDownPoint() {
		strokePath.reset();
        clearStroke();
        invalidate();
	}


	//只要调用invalidate就会触发onDraw
	@Override
	protected void onDraw(Canvas canvas) {

        // 用一个开关来控制是否绘制。
        if (!openOnDraw) {
            return;
        }

        // In multi-face mode, this frame uses the animation helpers, and the flag is then cleared
        // so later frames take the normal path.
        if (multiFace) {
            if (!firstEnter) {
                drawAnimated(canvas, true);
            } else {
                drawEnterAnimation(canvas, true);
            }
            afterMultiFaceDraw();
            multiFace = false;
            return;
        }

        if (isInEditMode() || !BitmapUtil.isBitmapValid(sourceBitmap))
            return;
        
        // A NullPointerException here ends the frame early, which skips the listener update and
        // the cursor.
        try {
			canvas.drawBitmap(sourceBitmap, displayMatrix, bitmapPaint);
			canvas.drawBitmap(this.strokeBitmap, displayMatrix, bitmapPaint);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}

        // Keeps the listener's loupe in step with the current zoom and layout on each normal
        // frame.
        touchListener.setImageMatrix(displayMatrix);
        touchListener.setBorderRect(imageRect);

        if(!cursorHidden){
	        if (cursorStrokePaint == null) {
	        	cursorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        	cursorStrokePaint.setStyle(Style.STROKE);
	        	cursorStrokePaint.setColor(0xFFFFFFFF);
	        	cursorStrokePaint.setAntiAlias(true);
	        	cursorStrokePaint.setStrokeWidth(2.0f);
	        }
	        if (cursorFillPaint == null) {
	        	cursorFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        	cursorFillPaint.setStyle(Style.FILL);
	        	cursorFillPaint.setColor(0x7FFFFFFF);
	        	cursorFillPaint.setAntiAlias(true);
	        }
	        
	        // Draws the dot at the last accepted stroke point in view coordinates.
	        if (showCursor && canShow) {
	                canvas.drawCircle(cursorX, cursorY, penSize / 2, cursorFillPaint);
	                canvas.drawCircle(cursorX, cursorY, penSize / 2, cursorStrokePaint);
	        }
	        //把点滴放在中间显示
	        if(centered && canShow) {
	            cursorX = this.getWidth()/2;
	            cursorY = this.getHeight()/2;
	            canvas.drawCircle(cursorX, cursorY, penSize / 2, cursorFillPaint);
	            canvas.drawCircle(cursorX, cursorY, penSize / 2, cursorStrokePaint);
	        }
        }

    }
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

        // Runs only once: later size changes keep the first layout and bitmaps.
        if (isInEditMode() || sizeInitialized || !BitmapUtil.isBitmapValid(sourceBitmap)) {
            return;
        }

		this.viewWidth = w;
        this.viewHeight = h;

		this.bitmapScale = computeScale(viewWidth, viewHeight,
				sourceBitmap.getWidth(), sourceBitmap.getHeight());
		Debug.log("beauty","bmpScale = " +  bitmapScale);

		// A 2000×3000 bitmap at scale 2 gives 1000×1500; in a 1080 px wide view, startX is (1080 −
		// 1000)/2 = 40.
		this.scaledBitmapWidth = (int) (bitmapWidth / bitmapScale);
		this.scaledBitmapHeight = (int) (bitmapHeight / bitmapScale);
		Debug.log("beauty","mBitmapWidth =  " + bitmapWidth + "mBitmapScaleWidth = " + scaledBitmapWidth);

		int startX = (viewWidth - scaledBitmapWidth) / 2;
		int startY = (viewHeight - scaledBitmapHeight) / 2;
        imageRect = new RectF(startX, startY, startX + scaledBitmapWidth,
                                        startY + scaledBitmapHeight);

		// Both layers are full bitmap size, because strokes are recorded in bitmap coordinates.
		maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		//用于显示笔迹
		strokeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);

		paintCanvas = new Canvas(this.strokeBitmap);
        maskCanvas = new Canvas(this.maskBitmap);
        // Zoom starts at 1 to match the fitted layout held in imageRect.
        zoomScale = 1.0f;
        sizeInitialized = true;
		

	}

	//替换原图
	public void setBitmap(Bitmap bitmap) {
		// Unlike loadBitmap, there is no validity check and no further setup; the stroke layer and
		// mask keep their sizes.
		if(bitmap != null){
			sourceBitmap = bitmap;
			bitmapWidth = sourceBitmap.getWidth();
			bitmapHeight = sourceBitmap.getHeight();
		}
	}

	public void setCanShow(boolean canShow){
		this.canShow = canShow;
	}

	/**
	 * 设置是否需要动画
	 */
	public void setmIsFirstEnter(boolean mIsFirstEnter) {
		this.firstEnter = mIsFirstEnter;
	}

	/**
	 * 设置是否多脸
	 */
	public void setIsMultiFace(boolean isMultiFace){
		this.multiFace = isMultiFace;
	}
	
	/**
	 * 设置长按回调方法
	 * @param longPressCallback
	 */
	public void setLongPressCallback(BrightEyesListener.LongPressCallback longPressCallback) {
		touchListener.setLongPressCallback(longPressCallback);
	}

	/**
	 * 设置笔迹完成的回调函数
	 */
	public void setOnBrightEyesListener(BitmapCallback bitmapCallback) {
		this.bitmapCallback = bitmapCallback;

		// Only the first non-null callback becomes the default, which setOperateEnable restores.
		if (defaultCallback == null) {
			defaultCallback = bitmapCallback;
		}
	}

	//控制在OnDraw中真实地去绘制
	public void setOpenOnDrawMethod(boolean openOnDraw) {
		this.openOnDraw = openOnDraw;
	}
	// 设置子View操作的开关。
	public void setOperateEnable(boolean enable) {
		// Disabling removes the callback and hides the loupe, cursor and stroke painting; enabling
		// restores the default callback.
		setOnBrightEyesListener(enable ? defaultCallback : null);	//辅助函数
		setZoomEnable(enable);										//辅助函数
	}



}
