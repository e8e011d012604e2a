/*
 * Shows a bitmap in an OpenGL ES 2.0 surface drawn by a MakeupHairRender, and keeps an android
 * Matrix (mMatrix) that maps bitmap pixels to view pixels. Call initView with the view size first,
 * then initSurface to fit and centre the bitmap. updateBitmap reads the matrix back into the
 * cached left, top, scale and scaled-size fields and passes them to the renderer, with the
 * vertical offset measured from the view bottom. adjustBitmap computes an edge or zoom correction.
 * setTransformation applies that correction to mMatrix at once and starts a timed animation, which
 * recordingTime and drawPicture advance on each call until updateBitmap syncs the final state.
 */
package com.renvozo.makeup.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renvozo.makeup.render.MakeupHairRender;
import com.renvozo.makeup.tool.MakeupDebug;

public class CommonGlSurView extends GLSurfaceView {
    public static final String TAG = "CommonGlSurView";
    public static final int VERSION_CODE_GLES20 = 2;
    protected Bitmap mBitmap;                           // 当前Bitmap
    protected float[] mBmpArray;                        // 存储位图变换矩阵
    protected Matrix mMatrix;                           // 记录图片在矩阵上的移动变化
    protected Matrix mSaveMatrix;                       // 用来暂存move前的matrix
    /**
     * Replaced in init by the platform touch slop, so 10 is used only until init runs.
     */
    protected float mMinMoveDis = 10.0F;                // 动作识别最小移动距离
    protected float mBitmapHeight;                      // bitmap的高
    protected float mBitmapWidht;                       // bitmap的宽
    protected float mAnchorX;                           // 图片居中时的左边距
    protected float mAnchorY;                           // 图片居中时的上边距
    protected float mBmpLeft;                           // 图片与矩阵移动后边缘的距离
    protected float mBmpTop;                            // 图片与矩阵移动后边缘的距离
    protected float mOldDis;                            // 缩放手势的双指距离
    protected float mScaledBmpWidth;                    // 矩阵缩放后图片等比宽度
    protected float mScaledBmpHeight;                   // 矩阵缩放后图片等比高度
    protected float mViewWidth;
    protected float mViewHeight;
    /**
     * After updateBitmap this is the x-scale entry of mMatrix; getBitmapScale treats exactly 1.0
     * as not yet read.
     */
    protected float mScale;                             // 到底缩放多少倍了
    /**
     * Raised in initSurface when the fit scale alone is larger, so the initial fit never counts as
     * over-zoom.
     */
    protected float mMaxScale;                            // 最大放大多少倍
    protected Matrix mMaxMatrix;                        // 还原到底时矩阵
    /**
     * Rebuilt from mOriMatrix on every animation step and sent to the renderer instead of mMatrix.
     */
    public Matrix mTmpMatrix;                           // 进行动画时送给真正矩阵的动画矩阵
    public Matrix mOriMatrix;                           // 接收进行动画操作时的原矩阵,进行动画时使用此矩阵进行动画操作
    protected PointF mTouchPos;                         // 当前点
    protected PointF mMovePos;                          // 上次移动后的记录点
    /**
     * 是否在动画过程中
     */
    public boolean isInAnimation;
    /**
     * 是否在操作过程中
     */
    public boolean isLock;
    // 描点事件
    protected boolean isStateMovePoint;                 //在移动的时候是否是描点操作
    protected PointF mDownPos; //按下点，用于判断是否是有效点击
    private long mAnimationStart;                       // 开始时间
    /**
     * Milliseconds; animationEndReset restores it to 130 after each animation.
     */
    protected long ANIMATION_DURATION;                  //动画周期
    private long mCurrentTime;                          // 当前时间
    protected boolean isFitScreen;                      // 是否将整张图适应完屏幕
    protected boolean isFitWidth;                       // 是否图片按适应屏幕窄边实现撑满
    protected boolean mIsaub;
    public PointF mVisibleMidPoint;                     // View的中心点
    protected PointF mMidPoint;            //当前中点
    /**
     * Each of these three rates is multiplied by elapsed milliseconds in drawPicture, so motion
     * and zoom are linear in time.
     */
    private float mAnimAvgX;                            // 平均每毫秒移动多少
    private float mAnimAvgY;                            // 平均每毫秒移动多少
    private float mAnimScale;                           // 每毫秒单位的缩放值
    protected MakeupHairRender mRenderer;               // OpenGL 渲染
    protected float mPaintSize;                         // 画笔大小

    protected final int STATE_NONE = 0;
    protected final int STATE_ZOOM_DRAG = 1;
    protected int mode = STATE_NONE; // 手势模式
    /**
     * Both constructors set the same defaults; init() runs last because it needs getContext() and
     * creates the renderer.
     */
    public CommonGlSurView(Context context) {
        super(context);
        mDownPos = new PointF(0, 0);
        mTouchPos = new PointF(0, 0);
        mMovePos = new PointF(0, 0);
        mVisibleMidPoint = new PointF();
        mMatrix = new Matrix();
        mSaveMatrix = new Matrix();
        mTmpMatrix = new Matrix();
        mOriMatrix = new Matrix();
        isInAnimation = false;
        isStateMovePoint = false;
        mScale = 1.0F;
        mMaxScale = 16.0F;
        mMaxMatrix = new Matrix();
        isLock = false;
        mAnimationStart = -1L;
        mCurrentTime = 0L;
        isFitScreen = false;
        isFitWidth = true;
        mBmpArray = new float[9];
        mIsaub = false;
        mOldDis = 1.0F;
        mMidPoint = new PointF();
        ANIMATION_DURATION = 130L;
        init();

    }

    public CommonGlSurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDownPos = new PointF(0, 0);
        mTouchPos = new PointF(0, 0);
        mMovePos = new PointF(0, 0);
        mVisibleMidPoint = new PointF();
        mMatrix = new Matrix();
        mSaveMatrix = new Matrix();
        mTmpMatrix = new Matrix();
        mOriMatrix = new Matrix();
        isInAnimation = false;
        isStateMovePoint = false;
        mScale = 1.0F;
        mMaxScale = 16.0F;
        mMaxMatrix = new Matrix();
        isLock = false;
        mAnimationStart = -1L;
        mCurrentTime = 0L;
        isFitScreen = false;
        isFitWidth = true;
        mBmpArray = new float[9];
        mIsaub = false;
        mOldDis = 1.0F;
        mMidPoint = new PointF();
        ANIMATION_DURATION = 130L;
        init();

    }

    /**
     * Unlocks gestures and clears both animation matrices; mMatrix already holds the final
     * transform.
     */
    private void animationEndReset() {
        isInAnimation = false;
        isLock = false;
        mTmpMatrix.reset();
        mOriMatrix.reset();
        ANIMATION_DURATION = 130L;
    }

    /**
     * 移动点消除
     */
    protected void clearPointRunnable() {
        if (isStateMovePoint) {
            isStateMovePoint = false;
            mTouchPos.set(0, 0);
            mMovePos.set(0, 0);
        }
    }

    /**
     * setGLRenderer goes through initGL, which sets the ES 2.0 client version before setRenderer,
     * as GLSurfaceView requires.
     */
    private void init() {
        mMinMoveDis = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mRenderer = new MakeupHairRender();
        setPreserveEGLContextOnPause(true);
        setGLRenderer(mRenderer);
    }

    private void initGL() {
        /* Setup the context version when OpenGL ES 2.0 is used */
        setEGLContextClientVersion(VERSION_CODE_GLES20);
        /* Set the renderer responsible for frame rendering */
        setRenderer(mRenderer);
        // Continuous mode redraws every frame whether or not requestRender is called.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * 更新动画图片
     */
    private void updateAnimBitmap() {
        // Reads translation and x-scale from the animated matrix. The renderer gets the bottom
        // offset: view height 1000, top 100, scaled height 600 gives 1000-100-600=300.
        float[] dataMatrix = new float[9];
        mTmpMatrix.getValues(dataMatrix);
        float left = dataMatrix[Matrix.MTRANS_X];
        float top = dataMatrix[Matrix.MTRANS_Y];
        float scale = dataMatrix[Matrix.MSCALE_X];
        float height = scale * mBitmapHeight;
        if (mRenderer != null) {
            mRenderer.setTranslateAndScale(left, mViewHeight - top - height, scale);
            requestRender();
        }
    }

    /**
     * 图片边缘判断
     */
    public void adjustBitmap() {
        boolean isMax = false; // true表示图片缩到了底
        float scale = 1; // 实时实际缩放值
        // Over-zoom is undone by a ratio below 1, e.g. mScale 20 with max 16 gives 0.8.
        if (mScale >= mMaxScale) {
            isMax = true;
            scale = mMaxScale / mScale;
        }
        // 图片小于View时居中适配的矫正动画
        if (mAnchorX > 0 && mAnchorY > 0) {
            float deltaScale;
            if (isFitWidth) {
                deltaScale = mViewWidth / mScaledBmpWidth;
                float deltaX;
                float deltaY;
                mMidPoint.set(mVisibleMidPoint);
                // setTransformation scales about the current top-left, so the new centre is
                // mBmpLeft plus half the new width. View 1000, width 500, left 250: deltaScale 2,
                // centre 750, deltaX -250, left ends at 0.
                deltaX = mMidPoint.x - (mBmpLeft + mScaledBmpWidth * deltaScale / 2);
                deltaY = mMidPoint.y - (mBmpTop + mScaledBmpHeight * deltaScale / 2);
                setTransformation(deltaX, deltaY, deltaScale);
            } else {
                deltaScale = mViewHeight / mScaledBmpHeight;
                float deltaX;
                float deltaY;
                mMidPoint.set(mVisibleMidPoint);
                deltaX = mMidPoint.x - (mBmpLeft + mScaledBmpWidth * deltaScale / 2);
                deltaY = mMidPoint.y - (mBmpTop + mScaledBmpHeight * deltaScale / 2);
                setTransformation(deltaX, deltaY, deltaScale);
            }
            isFitScreen = true;
        } else
        /* 当图片左边与View左边有空隙时 */
        if (mBmpLeft > 0) {
            /* 当图片上边已超出View时 */
            if (mBmpTop < 0) {
                float deltaX = -mBmpLeft; // 矫正左边距
                // Closes only a gap at the bottom; the top is already above the view.
                float deltaY = Math.max(mViewHeight - (mBmpTop + mScaledBmpHeight * scale), 0); // 矫正下边距
                // An image shorter than the view is centred instead: the new top becomes
                // (viewHeight - height)/2, since the scale pivot keeps the top-left fixed.
                if (mScaledBmpHeight * scale < mViewHeight) {
                    deltaY = -(mBmpTop + (mScaledBmpHeight * scale - mViewHeight) / 2);
                }
                if (mScaledBmpWidth * scale < mViewWidth) {
                    deltaX = -(mBmpLeft + (mScaledBmpWidth * scale - mViewWidth) / 2);
                }
                setTransformation(deltaX, deltaY, scale);
                // The clamp scale is already part of this transformation, so the final max block
                // must not run again.
                isMax = false;
            } else { // 当图片上边未超出View时
                float deltaX = -mBmpLeft;
                float deltaY = -mBmpTop;
                if (mScaledBmpHeight * scale < mViewHeight) {
                    deltaY = -(mBmpTop + (mScaledBmpHeight * scale - mViewHeight) / 2);
                }
                if (mScaledBmpWidth * scale < mViewWidth) {
                    deltaX = -(mBmpLeft + (mScaledBmpWidth * scale - mViewWidth) / 2);
                }
                setTransformation(deltaX, deltaY, scale);
                isMax = false;
            }
        } else // 当图片左边未与View左边有空隙时
        if (mBmpTop < 0) {
            mMaxMatrix.set(mMatrix);
            mMaxMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
            float data[] = new float[9];
            mMaxMatrix.getValues(data);
            // 超出右边范围
            float deltaX = Math.max(mViewWidth - (data[Matrix.MTRANS_X] + mScaledBmpWidth * scale), 0)
                    + data[Matrix.MTRANS_X] - mBmpLeft;
            // 超出底部范围
            float deltaY = Math.max(mViewHeight - (data[Matrix.MTRANS_Y] + mScaledBmpHeight * scale), 0)
                    + data[Matrix.MTRANS_Y] - mBmpTop;
            if (mScaledBmpHeight * scale < mViewHeight) {
                deltaY = -(mBmpTop + (mScaledBmpHeight * scale - mViewHeight) / 2);
            }
            if (mScaledBmpWidth * scale < mViewWidth) {
                deltaX = -(mBmpLeft + (mScaledBmpWidth * scale - mViewWidth) / 2);
            }
            // Animates only when a right or bottom gap remains; otherwise isMax stays set and the
            // block below applies the clamp alone.
            if (data[Matrix.MTRANS_X] + mScaledBmpWidth * scale < mViewWidth
                    || data[Matrix.MTRANS_Y] + mScaledBmpHeight * scale < mViewHeight) {
                setTransformation(deltaX, deltaY, scale);
                isMax = false;
            }
        } else { // 矫正右边距和上边距问题
            float deltaX = Math.max(mViewWidth - (mBmpLeft + mScaledBmpWidth * scale), 0); // 矫正右边距
            float deltaY = -mBmpTop;
            if (mScaledBmpHeight * scale < mViewHeight) {
                deltaY = -(mBmpTop + (mScaledBmpHeight * scale - mViewHeight) / 2);
            }
            if (mScaledBmpWidth * scale < mViewWidth) {
                deltaX = -(mBmpLeft + (mScaledBmpWidth * scale - mViewWidth) / 2);
            }
            setTransformation(deltaX, deltaY, scale);
            isMax = false;
        }
        // 缩放超过最大值时还原到最大缩放
        if (isMax) {
            mMaxMatrix.set(mMatrix);
            mMaxMatrix.postScale(mMaxScale / mScale, mMaxScale / mScale, mMidPoint.x, mMidPoint.y);
            float data[] = new float[9];
            mMaxMatrix.getValues(data);
            float deltaX = data[Matrix.MTRANS_X] - mBmpLeft;
            float deltaY = data[Matrix.MTRANS_Y] - mBmpTop;
            setTransformation(deltaX, deltaY, mMaxScale / mScale);
        }
    }

    /**
     * Falls back to 1.0, the same value mOldDis starts with, when reading the second pointer
     * throws.
     */
    public float distanceOfTwoPoints(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            return 1.0F;
        }
    }

    /**
     * Each step restarts from mOriMatrix, so progress depends only on elapsed time, not on how
     * often this runs.
     */
    public void drawPicture() {
        if (isInAnimation) {
            mTmpMatrix.set(mOriMatrix); // (每次都是相对原位置移动、缩放)
            long currentTime = mCurrentTime - mAnimationStart;
            // After the duration the animated matrix is dropped and updateBitmap renders mMatrix,
            // which already holds the target.
            if (currentTime > ANIMATION_DURATION) {
                animationEndReset();
                updateBitmap();
                return;
            }
            if (mAnimScale != 1.0F) {
                // Scale grows linearly from 1 to deltaScale: target 2 over 130 ms gives 1.5 at 65
                // ms. Pivot matches setTransformation's default top-left.
                float scale = 1 + currentTime * mAnimScale;
                float[] data = new float[9];
                mTmpMatrix.getValues(data);
                mTmpMatrix.postScale(scale, scale, mBmpLeft, mBmpTop);
            }
            // Translation is applied after scaling, the same order mMatrix received in
            // setTransformation.
            mTmpMatrix.postTranslate(currentTime * mAnimAvgX, currentTime * mAnimAvgY);
            updateAnimBitmap();
        }
    }

    /**
     * Treats 1.0 as unset and reads the scale from mMatrix; a real scale of exactly 1 is re-read
     * each call.
     */
    public float getBitmapScale() {
        if (mScale == 1.0F) {
            mMatrix.getValues(mBmpArray);
            mScale = mBmpArray[Matrix.MSCALE_X];
        }
        return mScale;
    }

    public float getDistance(PointF first, PointF second) {
        return (float) Math.sqrt((first.x - second.x) * (first.x - second.x) + (first.y - second.y)
                * (first.y - second.y));
    }

    public void initSurface() {
        // Needs initView first; with a zero size it returns before the matrix is touched.
        if (mViewHeight == 0 || mViewWidth == 0) {
            return;
        }
        mMatrix.reset();
        // With no bitmap the previous bitmap dimensions are reused.
        if (mBitmap != null) {
            mBitmapWidht = mBitmap.getWidth();
            mBitmapHeight = mBitmap.getHeight();
        }
        float scaleX = mViewWidth * 1.0F / mBitmapWidht;
        float scaleY = mViewHeight * 1.0F / mBitmapHeight;

        mVisibleMidPoint.set(mViewWidth / 2.0f, mViewHeight / 2.0f);
        // View 1080x1920 and bitmap 540x1440 give scaleX 2 and scaleY 1.333: fitScale 1.333,
        // isFitWidth false, scaled size 720x1920, anchors 180 and 0.
        isFitWidth = scaleX < scaleY;
        float fitScale = Math.min(scaleX, scaleY);
        if (fitScale > mMaxScale) {
            mMaxScale = fitScale;
        }
        MakeupDebug.d("hair_color", fitScale + "fitScale");
        mMatrix.postScale(fitScale, fitScale);
        mScaledBmpWidth = mBitmapWidht * fitScale;
        mScaledBmpHeight = mBitmapHeight * fitScale;
        mAnchorX = mViewWidth / 2.0F - mScaledBmpWidth / 2.0F;
        mAnchorY = mViewHeight / 2.0F - mScaledBmpHeight / 2.0F;
        mMatrix.postTranslate(mAnchorX, mAnchorY);
        isFitScreen = true;
        if (mRenderer != null) {
            mRenderer.setScale(fitScale);
            // Vertical offset is taken from the view bottom, as in updateBitmap.
            mRenderer.setTranslate(mAnchorX, mViewHeight - mAnchorY - mScaledBmpHeight);
        }
        requestRender();
    }

    public void initView(int viewWidth, int viewHeight) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
    }

    /**
     * View 上点击的位置映射在图片上
     */
    public PointF mappedToImage(float x, float y) {
        PointF mapPoint = null;
        if (mBitmap == null || mBitmap.isRecycled()) {
            return mapPoint;
        }
        float[] f = new float[2];
        f[0] = x;
        f[1] = y;
        Matrix invertMatrix = new Matrix();
        mMatrix.invert(invertMatrix);
        invertMatrix.mapPoints(f);
        mapPoint = new PointF(f[0], f[1]);
        if (mapPoint.x < 0 || mapPoint.y < 0 || mapPoint.y > mBitmap.getHeight() || mapPoint.x > mBitmap.getWidth()) {
            mapPoint = null;
        }
        return mapPoint;
    }

    /**
     * If reading the pointers throws, point keeps its previous value.
     */
    public void midPoint(PointF point, MotionEvent event) {
        try {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2.0F, y / 2.0F);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the animation clock and draws a step only while an animation runs.
     */
    public void recordingTime() {
        if (isInAnimation) {
            mCurrentTime = System.currentTimeMillis();
            drawPicture();
        }
    }

    /**
     * Exceptions from initGL are printed and swallowed; mRenderer is assigned before that.
     */
    public void setGLRenderer(MakeupHairRender glRenderer) {
        mRenderer = glRenderer;
        try {
            initGL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the current top-left corner of the image as the scale pivot.
     */
    public void setTransformation(float deltaX, float deltaY, float deltaScale) {
        setTransformation(deltaX, deltaY, deltaScale, mBmpLeft, mBmpTop);
    }

    /**
     * 图片平移缩放的动画
     *
     * @param deltaX
     * @param deltaY
     * @param deltaScale
     */
    public void setTransformation(float deltaX, float deltaY, float deltaScale, float x, float y) {
        // Skips a no-op, and also skips a move where both shifts are nonzero but within 1 pixel,
        // even if deltaScale differs from 1.
        if (deltaX == 0 && deltaY == 0 && deltaScale == 1.0F
                || Math.abs(deltaY) <= 1.0F && Math.abs(deltaX) <= 1.0F && Math.abs(deltaX) != 0 && Math.abs(deltaY) != 0) {
            return;
        }
        // Turns the total change into per-millisecond rates for drawPicture.
        mAnimAvgX = deltaX / ANIMATION_DURATION;
        mAnimAvgY = deltaY / ANIMATION_DURATION;
        mAnimScale = 1.0F;
        if (deltaScale != 1.0F) {
            mAnimScale = (deltaScale - 1.0F) / ANIMATION_DURATION;
        }
        // Snapshot before mMatrix changes; the animation plays from here.
        mOriMatrix.set(mMatrix);
        isLock = true;
        isInAnimation = true;
        mAnimationStart = System.currentTimeMillis();
        mCurrentTime = mAnimationStart;
        // mMatrix jumps to the target at once, so hit-testing uses the final position while the
        // renderer still animates.
        mMatrix.postScale(deltaScale, deltaScale, x, y);
        mMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Syncs the cached fields from mMatrix. The brush size is divided by the scale: paint size 40
     * at scale 2 gives 20 in bitmap units.
     */
    public void updateBitmap() {
        mMatrix.getValues(mBmpArray);
        mBmpLeft = mBmpArray[Matrix.MTRANS_X];
        mBmpTop = mBmpArray[Matrix.MTRANS_Y];
        mScale = mBmpArray[Matrix.MSCALE_X];
        if (mBitmap != null) {
            mScaledBmpWidth = mBitmap.getWidth() * mScale;
            mScaledBmpHeight = mBitmap.getHeight() * mScale;
        }
        mAnchorX = mViewWidth / 2.0F - mScaledBmpWidth / 2.0F;
        mAnchorY = mViewHeight / 2.0F - mScaledBmpHeight / 2.0F;
        if (mRenderer != null) {
            mRenderer.setTranslateAndScale(mBmpLeft, mViewHeight - mBmpTop - mScaledBmpHeight, mScale);
            mRenderer.setBrushSize(mPaintSize / mScale);
            requestRender();
        }
    }
}
