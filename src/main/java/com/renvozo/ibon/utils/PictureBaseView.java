/*
 * A custom View that draws one bitmap through a single Matrix and supports dragging, pinch zoom, a
 * double-tap toggle between two fitted scales, and a corner watermark. initBitmap fits and centres
 * the picture for the current view size. actionMove rebuilds mMatrix from mSavedMatrix and the
 * gesture start values, and updateBitmap reads the matrix back into mBmpLeft, mBmpTop, mScale and
 * the scaled size. Double-tap and adjustBitmap call setTransformation, which sets mMatrix to its
 * final value at once while drawPicture replays the change frame by frame from mOriMatrix. The
 * watermark rectangle is kept in bitmap coordinates and mapped through mMatrix on each draw, with
 * its alpha driven by a ValueAnimator.
 */
package com.renvozo.ibon.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.ibon.R;
import com.renvozo.library.util.Debug.Debug;

public class PictureBaseView extends View {
	private final String TAG=PictureBaseView.class.getName();
	public final int STATE_NONE=0;
	public final int STATE_DRAG=1;
	public final int STATE_ZOOM=2;
	public final int STATE_ZOOM_DRAG=3;
	/**
	 * Selects the actionMove branch; callers must set it, with mStartPoint, mSavedMatrix, mOldDis
	 * and mMidPoint, before actionMove runs.
	 */
	public int mode = STATE_NONE;
	/**
	 * Offset that centres the scaled bitmap in the view, recomputed by initBitmap and
	 * updateBitmap.
	 */
	public float mAnchorX,mAnchorY;

	/**
	 * Translation of mMatrix as last read by updateBitmap; stale until that runs after a change.
	 */
	public float mBmpLeft,mBmpTop;
	public PointBean mStartPoint=new PointBean();
	public PointF mMidPoint=new PointF();
	/**
	 * Finger spacing at pinch start; actionMove divides the current spacing by it, so spreading
	 * from 200px to 300px gives a relative scale of 1.5 applied to mSavedMatrix.
	 */
	public float mOldDis=1f;
	/**
	 * Scratch buffer for Matrix.getValues: index 0 is x scale, 2 is x translation, 5 is y
	 * translation.
	 */
	public float[] mBmpArray=new float[9];
	
	/**
	 * mMatrix is the live bitmap-to-view transform used for drawing and for mapping the watermark.
	 * mSavedMatrix is the snapshot each move restarts from, so finger deltas are not added up
	 * twice.
	 */
	public Matrix mMatrix=new Matrix();
	public Matrix mSavedMatrix=new Matrix();
	public PointF mVisibleMidPoint=new PointF();
	public float mScaledBmpWidth,mScaledBmpHeight;
	/**
	 * x scale read from mMatrix; actionMove and adjustBitmap compare it with mMaxScale and
	 * mMinScale, and initBitmap may lower mMinScale.
	 */
	public float mScale=1f;
	public float mMaxScale=4.f;
	public float mMinScale=0.5f;
	public int mVisibleWidth,mVisibleHeight;
	
	/**
	 * Created on the constructing thread; only used to post the double-tap timeout.
	 */
	public Handler mHandler=new Handler();
	public boolean isFitScreen=false;//是否为图片适应屏幕(中心为视图中心)
	public boolean isFitWidth=true;//是否为图片适应屏幕宽度
	public PointBean mTouchPos=new PointBean(0f,0f);
	public PointBean mMovePos=new PointBean(0f,0f);
	/**
	 * Replaced in initData by the platform touch slop.
	 */
	public float mMinMoveDis=10F;//手指移动阀值
	public float mOriBmpWidth;//原图缩放到适应屏幕之后的宽度
	
	public Bitmap mTargetBmp;
	public boolean isInAnimation=false;//动画中
	public Paint mBmpPaint;
	/**
	 * mOriMatrix holds the matrix at animation start; mTmpMatrix is rebuilt from it for each
	 * interpolated frame.
	 */
	public Matrix mOriMatrix=new Matrix();
	public Matrix mTmpMatrix=new Matrix();
	private long mAnimationStart=-1;
	public long ANIMATION_DURATION=130;
	/**
	 * Per-millisecond translation and scale increments computed by setTransformation.
	 */
	private float mAnimAvgX,mAnimAvgY;
	private float mAnimScale;
	public boolean isLock=false;//锁死手势
	
	//双击事件
	public long mFirstClick=-1;//单击时间
	public long mSecondClick=-1;//第二次单击时间
	public long mDoubleClickDuration=300;//双击间隔,单位毫秒
	public int mDoubleClickCount=0;//单击次数
	public boolean canDoubleClick=true;//是否执行双击操作
	public PointBean mFirstClickPoint=new PointBean();//第一次点击
	public PointBean mSecondClickPoint=new PointBean();//第二次点击
	/**
	 * Loaded from a dimension resource in initData.
	 */
	public float mDbClickDis;//双击允许两次点击之间的最大允许距离
	private boolean hasInit=false;
	
	public Bitmap mOrignalBmp;//原图
	public Paint mOrignalBmpPaint;//原图画笔

	protected boolean m_bSupportGestureOperator = true;  // 是否响应用户手势操作
	protected	Bitmap  mWaterMarkerBmp = null;	/** 水印原bitmap */
	protected	Paint   mWaterMarkerPaint = null;	/** 水印原bitmap画笔 */
	public boolean mIsFitCenter = false;
	private boolean mIsScaleByView = false;
	/**
	 * Watermark destination as fractions of the bitmap size; the default 0,0,1,1 covers the whole
	 * bitmap.
	 */
	private RectF mDstrectRatio = new RectF( 0,0,1,1 );
	/**
	 * View-space rectangle, overwritten from mSavedDstrect on every watermark draw.
	 */
	private RectF mDstrect = null;
	private RectF mSavedDstrect = null;
	private Rect   mWaterMarkerRect = null;	  /** 水印显示区域, 只支持原点为0,0 */

	private ValueAnimator mFadeOutAnimator = null;
	private float mWaterMarkerAlphaRatio = 1.0f;
	private String mWaterMarkerName = null;

  	public PictureBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public PictureBaseView(Context context) {
		super(context);
		initData();
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
		// Re-fits only on a real size change, and only when a bitmap is set; this also corrects a
		// fit done by setBitmap before the view had a size.
		if( mVisibleWidth != w || mVisibleHeight != h ) {
			mVisibleWidth = w;
			mVisibleHeight = h;
			if( mTargetBmp != null ) {
				initBitmap();
			}
			Debug.f(TAG, ">>>width = " + w + " height=" + h);
		}
	}

	/**
	  *	 function : openGestureOperatorSupport
	  *   note	  : 打开用户手势操作
	  *   return  : void
	  */
	public void openGestureOperatorSupport() {
		m_bSupportGestureOperator = true;
	}

	/**
	  *	 function : closeGestureOperatorSupport
	  *   note	  : 关闭用户手势操作
	  *   return  : void
	  */
	public void closeGestureOperatorSupport() {
		m_bSupportGestureOperator = false;
	}

	/**
	 * Also sets mIsScaleByView, which changes the landscape ratio chosen in initBitmap;
	 * setIsFitDecoretion leaves that flag as it is.
	 */
	public void setIsFitViewCenter( boolean isFitViewCenter ) {
		mIsFitCenter = isFitViewCenter;
		mIsScaleByView = isFitViewCenter;
	}

	public void setIsFitDecoretion( boolean isFitDecoretion ) {
		mIsFitCenter = isFitDecoretion;
	}

	public Bitmap getScaledWaterMarker() {
		return mWaterMarkerBmp;
	}

	public RectF getWaterMarkerDstRectRatio() {
		return mDstrectRatio;
	}

	/**
	 * All four pieces must exist before the watermark is drawn or hit-tested.
	 */
	private boolean hasInitWaterMarker() {
		return BitmapUtil.isValid( mWaterMarkerBmp )
				&& mSavedDstrect != null
				&& mDstrect != null
				&& mWaterMarkerRect != null;
	}

	public void setOrUpdateWaterMarker( Bitmap wateMarkerBmp ) {
		setOrUpdateWaterMarker( wateMarkerBmp, null, -1, -1 );
	}

	/**
	 * Places the watermark near the bottom-right of the target bitmap. The bitmap is scaled by the
	 * original-size ratio, while the destination rectangle uses the target-size ratio. For a
	 * 1280x1920 target, defaultMarkerRatio is 0.5 and dstRight is 1280 - 39 = 1241, so a 200x100
	 * marker gets dstLeft 1141. If either bitmap is invalid, all watermark state is cleared
	 * instead.
	 */
	public void setOrUpdateWaterMarker( Bitmap wateMarkerBmp, String markerName, int startAlpha, int endAlpha ) {
		if ( BitmapUtil.isValid(mTargetBmp)
				&& BitmapUtil.isValid( wateMarkerBmp ) ) {
			Bitmap tmpWaterMarkerBmp = mWaterMarkerBmp;
			mWaterMarkerBmp = wateMarkerBmp;

			// 以2560作为水印缩放参考
			final float DEFAULT_MARKER_RESALLY_RATIO = 2560.f;
			float defaultMarkerRatio = Math.min(mTargetBmp.getWidth(), mTargetBmp.getHeight()) / DEFAULT_MARKER_RESALLY_RATIO;
			float orgbmpMarkerRatio = defaultMarkerRatio;
			if ( MyData.mOrgbmpSize != null ) {
				// A recorded original image size overrides the target size for scaling the marker
				// bitmap itself.
				orgbmpMarkerRatio = Math.min(MyData.mOrgbmpSize[0], MyData.mOrgbmpSize[1] ) / DEFAULT_MARKER_RESALLY_RATIO;
			}
			int markerWidth = mWaterMarkerBmp.getWidth();
			int markerHeight = mWaterMarkerBmp.getHeight();
			// Guards against a zero or negative size, which would give a zero scale.
			if ( orgbmpMarkerRatio <= 0.f ) {
				orgbmpMarkerRatio = 1.f;
			}
			mWaterMarkerBmp = BitmapUtil.scale( mWaterMarkerBmp, orgbmpMarkerRatio,false );
			// The previous watermark is released only after the new one is in place, so drawing
			// never sees a released field.
			if (BitmapUtil.isValid( tmpWaterMarkerBmp )) {
				BitmapUtil.release( tmpWaterMarkerBmp );
			}
			mWaterMarkerRect = new Rect( 0,0,mWaterMarkerBmp.getWidth(), mWaterMarkerBmp.getHeight() );

			// 计算目标区域位置
			final float DST_MARGIN_RIGHT_RATIO = 0.03046875f;
			final float DST_MARGIN_BOTTOM_RATIO = 0.025714286f;
			float dstRight = mTargetBmp.getWidth()*1.f - DST_MARGIN_RIGHT_RATIO*mTargetBmp.getWidth();
			float dstBottom = mTargetBmp.getHeight()*1.f - DST_MARGIN_BOTTOM_RATIO*mTargetBmp.getHeight();
			float dstLeft = dstRight - markerWidth*defaultMarkerRatio;
			// A marker larger than the margin area is clamped to the bitmap's top-left edge
			// instead of going negative.
			if ( dstLeft < 0 ) {
				dstLeft = 0;
			}
			float dstTop = dstBottom - markerHeight*defaultMarkerRatio;
			if ( dstTop < 0 ) {
				dstTop = 0;
			}
			mDstrect = new RectF( dstLeft,dstTop,dstRight,dstBottom );
			// mSavedDstrect keeps the bitmap-space rectangle, because mDstrect is overwritten with
			// mapped coordinates on each draw.
			mSavedDstrect = new RectF( mDstrect );
			mDstrectRatio.set( dstLeft/mTargetBmp.getWidth(),dstTop/mTargetBmp.getHeight(),
					dstRight/mTargetBmp.getWidth(),dstBottom/mTargetBmp.getHeight() );
		} else {
			BitmapUtil.release( mWaterMarkerBmp );
			mWaterMarkerBmp = null;
			mSavedDstrect = null;
			mDstrect = null;
			mWaterMarkerRect = null;
		}

		// Runs in both branches; postInvalidate lets this be called off the UI thread.
		doWaterMarkerFadeOutAnimator( markerName,startAlpha,endAlpha );
		postInvalidate();
	}

	private ValueAnimator.AnimatorUpdateListener mAlphaAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate( ValueAnimator valueAnimator ) {
			try {
				// Stores the animated fraction; ifNeedDrawWaterMarker multiplies the paint alpha
				// by it.
				mWaterMarkerAlphaRatio = (float) valueAnimator.getAnimatedValue();
				invalidate();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	};

	public void doWaterMarkerFadeOutAnimator( String markerName, int startAlpha, int endAlpha ) {
		// 如果是重复设置一样的水印, 不渐变
		if( mWaterMarkerName != null
				&& mWaterMarkerName.equals( markerName ) ) {
			return;
		}

		mWaterMarkerName = markerName;

		if ( mFadeOutAnimator != null
				&& mFadeOutAnimator.isRunning() ) {
			// The listener is detached before cancelling, so the old animator can't write alpha
			// after the new value is set.
			mFadeOutAnimator.removeUpdateListener( mAlphaAnimatorUpdateListener );
			mFadeOutAnimator.cancel();
		}

		// Values are percentages from 0 to 100. The one-argument overload passes -1, which means
		// fully opaque with no fade.
		if ( startAlpha < 0
				|| startAlpha > 100
				|| endAlpha < 0
				|| endAlpha > 100 ) {
			mWaterMarkerAlphaRatio = 1.f;
			return;
		}

		mWaterMarkerAlphaRatio = startAlpha/100.f;
		// For example, 100 to 0 fades from 1.0 to 0.0 over 400 ms; equal values just set a fixed
		// alpha.
		if ( startAlpha != endAlpha ) {
			mFadeOutAnimator = ValueAnimator.ofFloat( mWaterMarkerAlphaRatio,endAlpha/100.f );
			mFadeOutAnimator.setDuration( 400 );
			mFadeOutAnimator.addUpdateListener( mAlphaAnimatorUpdateListener );
			mFadeOutAnimator.start();
		}
	}

	protected boolean isTouchAtWaterMarker( float x, float y ) {
		// Tests against the view-space rectangle from the last draw, so it matches what is on
		// screen.
		return ( hasInitWaterMarker() ) ? mDstrect.contains( x,y ) : false;
	}

	protected void ifNeedDrawWaterMarker( Canvas canvas, Paint paint ) {
		if ( hasInitWaterMarker() ) {
			// Restoring from the saved rectangle first keeps mapRect from compounding across
			// frames.
			mDstrect.set( mSavedDstrect );
			mMatrix.mapRect( mDstrect );

			int oldAlpha = -1;
			if( paint != null ) {
				oldAlpha = paint.getAlpha();
				// With paint alpha 255 and ratio 0.5 the watermark is drawn at 127; the old alpha
				// is restored afterwards so later draws with this paint are not dimmed.
				paint.setAlpha( (int) ( oldAlpha*mWaterMarkerAlphaRatio ) );
			}
			canvas.drawBitmap( mWaterMarkerBmp,mWaterMarkerRect,mDstrect,paint );
			if ( paint != null ) {
				paint.setAlpha( oldAlpha );
			}
		}
	}


	private void initData(){
		mBmpPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mBmpPaint.setFilterBitmap(true);
		mOrignalBmpPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mOrignalBmpPaint.setFilterBitmap(true);
		mWaterMarkerPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mWaterMarkerPaint.setFilterBitmap(true);
		// Touch slop and double-tap distance come from the platform and resources, so thresholds
		// follow screen density.
		mMinMoveDis= ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mDbClickDis=getResources().getDimension(R.dimen.double_click_distance);
	}
	
	public void setOrignalBitmap(Bitmap bitmap){
		if(BitmapUtil.isValid(bitmap)){
			mOrignalBmp=bitmap;
		}
	}
	
	/**
	 * needFixCenter re-fits and centres the picture; without it the current matrix is kept and
	 * applied to the new bitmap.
	 */
	public void setBitmap(Bitmap bitmap,boolean needFixCenter){
		if(BitmapUtil.isValid(bitmap)){
			Debug.f(TAG, ">>>>set bitmap width = "+bitmap.getWidth()+" height="+bitmap.getHeight());
			mTargetBmp=bitmap;
			if(needFixCenter){
				mScaledBmpWidth=mTargetBmp.getWidth();
				mScaledBmpHeight=mTargetBmp.getHeight();
				initBitmap();
			}
			postInvalidate();
		}
	}
	
	public void releaseBitmap(){
		if(BitmapUtil.isValid(mTargetBmp)){
			BitmapUtil.release(mTargetBmp);
		}
	}
	
	public void drawPicture(Canvas canvas){
		drawPicture(canvas,mTargetBmp,mBmpPaint);
	}
	
	/**
	 * While animating, each frame starts from mOriMatrix and adds elapsed-time multiples of the
	 * increments. For a ratio of 2 over 130 ms, mAnimScale is 1/130, so at 65 ms the scale is 1.5.
	 * invalidate schedules the next frame; after the duration the final mMatrix is drawn.
	 */
	public void drawPicture(Canvas canvas,Bitmap bitmap,Paint mPaint){
		if(isInAnimation){
			mTmpMatrix.set(mOriMatrix);
			long index=System.currentTimeMillis()-mAnimationStart;
			if(index<=ANIMATION_DURATION){
				// setTransformation stores 1 here when no scaling is wanted, which skips the
				// postScale step.
				if(mAnimScale!=1){
					float scale=1f+index*mAnimScale;
					mTmpMatrix.postScale(scale,scale,mMidPoint.x, mMidPoint.y);
				}
				mTmpMatrix.postTranslate(index*mAnimAvgX, index*mAnimAvgY);
				canvas.drawBitmap(bitmap, mTmpMatrix, mPaint);
				invalidate();
			}else{
				animationEndReset();
				canvas.drawBitmap(bitmap, mMatrix, mPaint);
			}
		}else{
			canvas.drawBitmap(bitmap, mMatrix, mPaint);
		}
	}
	
	/**
	 * mMatrix jumps to the final transform at once, so updateBitmap reads the target even
	 * mid-animation, and drawPicture only renders the tween. Scaling pivots on mMidPoint, which
	 * callers set first. isLock stays true until animationEndReset.
	 */
	public void setTransformation(float dx, float dy, float ratio)
	{
		// A no-op request starts no animation and leaves isLock untouched.
		if(dx==0f&&dy==0f&&ratio==1){
			return;
		}
		mAnimAvgX = dx / ANIMATION_DURATION;
		mAnimAvgY = dy / ANIMATION_DURATION;
		mAnimScale=1;
		if(ratio!=1){
			mAnimScale=(ratio-1)/(ANIMATION_DURATION);
		}
		mOriMatrix.set(mMatrix);
        isLock = true;
        isInAnimation = true;
        mAnimationStart = System.currentTimeMillis();
        mMatrix.postScale(ratio, ratio,mMidPoint.x, mMidPoint.y);
        mMatrix.postTranslate(dx,  dy);
        postInvalidate();
    }
	
	private void animationEndReset()
    {
        isInAnimation = false;
        isLock = false;
        mTmpMatrix.reset();
        mOriMatrix.reset();
        // Clears the double-tap state, so taps during the animation don't chain into another
        // toggle.
        doubleClickReset();
    }

	
	public float getDistance(PointBean point1, PointBean point2)
	{
	    return (float) Math.sqrt((point1.getPointX() - point2.getPointX()) * (point1.getPointX() - point2.getPointX()) + (point1.getPointY() - point2.getPointY()) * (point1.getPointY() - point2.getPointY()));
	}
	
	public void doubleClickReset()
    {
        mDoubleClickCount = 0;
        mFirstClick = -1;
        mSecondClick = -1;
        mFirstClickPoint.set(0,0);
        mSecondClickPoint.set(0,0);
    }
	
	//处理双击事件
	public void actionDoubleClick(MotionEvent event) {
		if(event==null){
			return;
		}
		mDoubleClickCount++;
		if(mDoubleClickCount==1){
			mFirstClickPoint.set(event.getX(),event.getY());
			mFirstClick=System.currentTimeMillis();
			mHandler.postDelayed(mDoubleClickRunnable, mDoubleClickDuration);
		}else if(mDoubleClickCount==2){
			mSecondClickPoint.set(event.getX(),event.getY());
			float mDis=getDistance(mFirstClickPoint,mSecondClickPoint);
			mSecondClick=System.currentTimeMillis();
			if(mSecondClick-mFirstClick<mDoubleClickDuration&&mDis<mDbClickDis){
				mHandler.removeCallbacks(mDoubleClickRunnable);
				// Example: view 1080x1920 with a fit-width picture shown at 1080x720; the ratio is
				// 1920/720 ≈ 2.67, so the height fills the view with no translation.
				if(isFitScreen){//适应屏幕
					if(isFitWidth){
						float ratio = mVisibleHeight/mScaledBmpHeight;
						mMidPoint.set(mVisibleMidPoint);
						setTransformation(0, 0,ratio);
					}else{
						float ratio=mVisibleWidth/mScaledBmpWidth;
						mMidPoint.set(mVisibleMidPoint);
						setTransformation(0, 0, ratio);
					}
					isFitScreen=false;
				}else{
					// Relies on mBmpLeft, mBmpTop and the scaled size being current from
					// updateBitmap. The offset from the view centre to the picture centre is
					// multiplied by the ratio.
					if(isFitWidth){
						float ratio=mVisibleWidth/mScaledBmpWidth;
						mMidPoint.set(mVisibleMidPoint);
						setTransformation((mMidPoint.x-(mBmpLeft+mScaledBmpWidth/2))*ratio
								, (mMidPoint.y-(mBmpTop+mScaledBmpHeight/2))*ratio, ratio);
					}else{
						float ratio=mVisibleHeight/mScaledBmpHeight;
						mMidPoint.set(mVisibleMidPoint);
						setTransformation((mMidPoint.x-(mBmpLeft+mScaledBmpWidth/2))*ratio, (mMidPoint.y-(mBmpTop+mScaledBmpHeight/2))*ratio, ratio);
					}
					isFitScreen=true;
				}
			}
			doubleClickReset();
			mode=STATE_NONE;
		}
	}
	
	public Runnable mDoubleClickRunnable=new Runnable() {
		@Override
		public void run() {
			doubleClickReset();
		}
	};
	
	
	//处理move事件
	public void actionMove(MotionEvent event){
		if(event==null||!m_bSupportGestureOperator){
			return;
		}
		if (mode==STATE_DRAG){
			doubleClickReset();
			mMatrix.set(mSavedMatrix);
			// The finger delta since gesture start is applied to the saved matrix, never to the
			// live one.
			mMatrix.postTranslate(event.getX() -mStartPoint.getPointX()
					,event.getY() -mStartPoint.getPointY() );
		}else if (mode ==STATE_ZOOM){
			doubleClickReset();
			isFitScreen=false;
			float newDist=spacing(event);
			float scale =newDist/mOldDis;
			// mScale is only refreshed by updateBitmap, so once it leaves the limits the matrix
			// stops changing until it is refreshed.
			if(!(mScale>mMaxScale)&&!(mScale<mMinScale)){
				mMatrix.set(mSavedMatrix);
				mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);  
			}
		}else if (mode ==STATE_ZOOM_DRAG){
			doubleClickReset();
			isFitScreen=false;
			float newDist1=spacing(event);
			float scale =newDist1/mOldDis;
			if(!(mScale>mMaxScale)&&!(mScale<mMinScale)){
				mMatrix.set(mSavedMatrix);
				PointF midPoint = new PointF();
				midPoint(midPoint, event);
				// Translation by the midpoint delta divided by scale is applied before scaling
				// about mMidPoint.
				mMatrix.postTranslate((midPoint.x-mStartPoint.getPointX())/scale,(midPoint.y -mStartPoint.getPointY())/scale);
				mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y); 
			}
		}
	}
	
	/**
	 * 计算两点间距
	 * @param event
	 * @return
	 */
	public float spacing(MotionEvent event){
		try {
			float x=event.getX(0)-event.getX(1);
			float y=event.getY(0) -event.getY(1);
			return (float) Math.sqrt(x*x+y*y);
		} catch (IllegalArgumentException e) {
			return 1f;
		}
	}
	
	/**
	 * 计算中点坐标
	 * @param point
	 * @param event
	 */
	public void midPoint(PointF point, MotionEvent event){
		try {
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);
			// If a pointer lookup throws, point keeps its previous value.
			point.set((x1+x2)/2, (y1+y2)/2);
		} catch (IllegalArgumentException e) {
			
		}catch (Exception e) {
			
		}
	}
	
	/**
	 * 更新图片矩阵信息
	 */
	public void updateBitmap(){
		// Only translation and x scale are read, which holds because only uniform scale and
		// translation are applied here. mTargetBmp must be non-null.
		mMatrix.getValues(mBmpArray);
		mBmpLeft=mBmpArray[2];
		mBmpTop=mBmpArray[5];
		mScale=mBmpArray[0];
		mScaledBmpWidth=mTargetBmp.getWidth()*mScale;
		mScaledBmpHeight=mTargetBmp.getHeight()*mScale;
		mAnchorX=mVisibleWidth/2f- mScaledBmpWidth/2;
		mAnchorY=mVisibleHeight/2f- mScaledBmpHeight/2;
	}
	
	
	/**
	 * 初始化图片
	 */
	public void initBitmap() {
		mMatrix.reset();
		// Example without fit-center: a 2000x1000 bitmap in a 1000x1500 view gives ratios 0.5 and
		// 1.5, so width limits the fit and the ratio is 0.5. The scaled size is 1000x500 and the
		// anchor is (0, 500).
		float tmpRatioWidth=(float)mVisibleWidth/mTargetBmp.getWidth();
		float tmpRatioHeight=(float)mVisibleHeight/mTargetBmp.getHeight();
		float ratio;
		if ( mIsFitCenter && mTargetBmp.getHeight() != mTargetBmp.getWidth() ) {
			isFitWidth = tmpRatioWidth > tmpRatioHeight;
			// Portrait bitmaps take the larger ratio to fill the view. Landscape ones compare the
			// width ratio with either view width over bitmap height or the height ratio, depending
			// on mIsScaleByView.
			if ( mTargetBmp.getHeight() > mTargetBmp.getWidth() ) {
				// 图片max(w,h) 撑满视图
				ratio = Math.max( tmpRatioWidth,tmpRatioHeight );
			} else {
				float xScaleRatio = ( !mIsScaleByView ) ? (float) mVisibleWidth / mTargetBmp.getHeight() : tmpRatioHeight;
				ratio = Math.max( xScaleRatio , tmpRatioWidth );
				// The substituted value is what the overflow check below reads.
				tmpRatioHeight = xScaleRatio;
			}
		} else {
			isFitWidth=tmpRatioWidth<tmpRatioHeight;
			ratio=Math.min(tmpRatioWidth, tmpRatioHeight);
		}

		mVisibleMidPoint.set(mVisibleWidth/2, mVisibleHeight/2);
		// Small pictures are not enlarged: a 500x300 bitmap in a 1000x1500 view stays at scale 1.
		if(ratio>1f)
		{
			ratio=1f;
		}
		// If either ratio is below 1, the smaller one wins, overriding both the fill choice and
		// the cap.
		if(tmpRatioHeight<1f||tmpRatioWidth<1f){//宽或高超出屏幕
			ratio=Math.min(tmpRatioHeight, tmpRatioWidth);
		}
		// Lowers the minimum so the fitted state is allowed; mMinScale is not raised back here.
		if(ratio<.5f){
			mMinScale=ratio;
		}
		mMatrix.postScale(ratio,ratio);//适应屏幕
		
		mScaledBmpWidth=ratio*mTargetBmp.getWidth();
		mScaledBmpHeight=ratio*mTargetBmp.getHeight();
		mOriBmpWidth=mScaledBmpWidth;
		
		mAnchorX=mVisibleWidth/2f- mScaledBmpWidth/2;
		mAnchorY=mVisibleHeight/2f- mScaledBmpHeight/2;
		mMatrix.postTranslate(mAnchorX, mAnchorY);
		
		isFitScreen=true;
	}
	
	//调整图片，使图片在视图内
	public void adjustBitmap(){
		float scale=1;
		boolean mNeedChange=false;
		if(mScale>mMaxScale){
			scale=mMaxScale/mScale;
			mNeedChange=true;
		}
		if(mScale<mMinScale){
			float widthRatio=mVisibleWidth/mScaledBmpWidth;
			float heightRatio=mVisibleHeight/mScaledBmpHeight;
			scale=Math.min(heightRatio, widthRatio);
			mNeedChange=true;
		}
		if(mBmpLeft<-(mScaledBmpWidth/2)&&mBmpTop<-(mScaledBmpHeight/2)){//左上
			setTransformation(-(mScaledBmpWidth/2)-mBmpLeft, -(mScaledBmpHeight/2)-mBmpTop,scale);
		}else if(mBmpLeft<-(mScaledBmpWidth/2)&&mBmpTop+mScaledBmpHeight>mVisibleHeight+(mScaledBmpHeight/2)){
			int translateY=mVisibleHeight;
			setTransformation(-(mScaledBmpWidth/2)-mBmpLeft,translateY-mBmpTop-(mScaledBmpHeight/2),scale);
		}else if(mBmpLeft+mScaledBmpWidth>mVisibleWidth+(mScaledBmpWidth/2)&&mBmpTop<-(mScaledBmpHeight/2)){
			int translateX=mVisibleWidth;
			setTransformation(translateX-(mScaledBmpWidth/2)-mBmpLeft, -(mScaledBmpHeight/2)-mBmpTop,scale);
		}else if(mBmpLeft+mScaledBmpWidth>mVisibleWidth+(mScaledBmpWidth/2)&&mBmpTop+mScaledBmpHeight>mVisibleHeight+(mScaledBmpHeight/2)){
			int translateX=mVisibleWidth;
			int translateY=mVisibleHeight;
			setTransformation(translateX-(mScaledBmpWidth/2)-mBmpLeft,translateY-mBmpTop-(mScaledBmpHeight/2),scale);
		}else if(mBmpLeft<-(mScaledBmpWidth/2)){//左
			// Example: width 1000 and left -700 gives dx 200, moving the left edge to -500, half
			// the width.
			setTransformation(-(mScaledBmpWidth/2)-mBmpLeft,0,scale);
		}else if(mBmpLeft+mScaledBmpWidth>mVisibleWidth+(mScaledBmpWidth/2)){//右
			float translateX = mVisibleWidth;
			setTransformation(translateX-(mScaledBmpWidth/2)-mBmpLeft,0,scale);
		}else if(mBmpTop<-(mScaledBmpHeight/2)){//上
			setTransformation(0,-(mScaledBmpHeight/2)-mBmpTop,scale);
		}else if(mBmpTop+mScaledBmpHeight>mVisibleHeight+(mScaledBmpHeight/2)){//下
			float translateY=mVisibleHeight;
			setTransformation(0,translateY-mBmpTop-(mScaledBmpHeight/2),scale);
		}else if(mNeedChange){
			if(mScale>mMaxScale){
				setTransformation(0,0,mMaxScale/mScale);
			}else if(mScale<mMinScale){
				setTransformation(0,0,mMinScale/mScale);
			}
		}
	}
}
