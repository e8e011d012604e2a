/*
 * Lays out a video cover picker: a horizontal strip of thumbnails, a dimming mask over it, and a
 * square preview tile that the user drags along the strip to pick the cover time. The view group
 * is both the strip's FrameProvider and the preview's ThumbHost, and it passes frame requests and
 * load events on to a SectionBarListener. Without a listener, getFrame returns null. The shared
 * state is curTopPosition, the tile's center x. setProgress and sizing derive it from progress,
 * touches set it directly, and the preview turns it back into a time.
 */
package com.renvozo.app.video.cover.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 视频封面
 */
public class ChooseCoverBar extends ViewGroup implements CoverThumbnailBar.FrameProvider, CoverPreview.ThumbHost {

    /**
     * Display density, used for the default preview height and handed to the preview for its
     * border stroke width.
     */
    private float density;
    private float bottomBarHeight;
    private float showHeight;
    private int viewWidth;
    private int viewHeight;

    private int bottomFrameNum;
    /**
     * Center x of the preview tile in this view's coordinates; layoutPreview places the tile
     * around it.
     */
    private int curTopPosition = 0;

    /**
     * 0~1
     */
    private float progress = 0f;

    private MaskView2 maskView;
    private CoverThumbnailBar frameStrip;
    private CoverPreview coverPreview;

    private SectionBarListener sectionListener;

    /**
     * 视频长度
     */
    private int videoLen;

    /**
     * Defaults are 8 frames, a strip height of the screen width divided by the frame count in
     * integer math, and a preview 7 dp taller than the strip. For example, a 1080 px screen at
     * density 3 gives 135 px and 156 px. A preview shorter than the strip is rejected with an
     * exception.
     */
    public ChooseCoverBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChooseCoverBarStyle);
        int screenWidth = DensityUtils.getScreenWidth();
        bottomFrameNum = ta.getInt(R.styleable.ChooseCoverBarStyle_bottomFrameNum, 8);
        //底边高度
        bottomBarHeight = ta.getDimension(R.styleable.ChooseCoverBarStyle_bottomBarHeight,
                screenWidth / bottomFrameNum);
        //预览图高度
        showHeight = ta.getDimension(R.styleable.ChooseCoverBarStyle_showHeight, bottomBarHeight + density * 7f);
        ta.recycle();
        if (bottomBarHeight > showHeight) {
            throw new IllegalArgumentException("The xml showFrameHeight needs bigger than bottomBarHeight.");
        }
        addChildViews(context);
    }



    /**
     * Bound to the main looper so the delayed release work in dispatchTouchEvent runs on the UI
     * thread; its callbacks are cleared on detach.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 滑动位置控制
     */
    private int clampPosition(float x) {
        // Delegates to the preview, which keeps the tile center at least half a tile width from
        // either edge.
        return coverPreview.clampX((int) x);
    }

    /**
     * The addView order sets the drawing order: the mask draws over the strip and the preview over
     * both. The host is set on the preview before it is used, because setHost builds the border
     * paint from the host density.
     */
    private void addChildViews(Context context) {
        //缩略图
        frameStrip = new CoverThumbnailBar(context);
        frameStrip.setProvider(this);
        addView(frameStrip);
        //蒙层
        maskView = new MaskView2(context);
        addView(maskView);
        //封面预览
        coverPreview = new CoverPreview(context);
        coverPreview.setHost(this);
        addView(coverPreview);
    }

    /**
     * Maps progress 0..1 to a center x between showHeight/2 and viewWidth - showHeight/2, where
     * the square tile fits. For example, width 1080, showHeight 156 and p 0.5 give 924*0.5+78 =
     * 540. Values outside 0..1, including NaN, give 0.
     */
    private int progressToPosition(float p) {
        if (p >= 0f && p <= 1f) {
            return (int)((viewWidth - showHeight) * p + showHeight/2f);
        }
        return 0;
    }

    /**
     * 封面图片UI，位置
     */
    private void layoutPreview() {
        // The tile is a showHeight square that spans the full bar height, centered horizontally on
        // curTopPosition.
        coverPreview.layout((int) (curTopPosition - showHeight / 2f), 0,
                (int) (curTopPosition + showHeight / 2f), (int)showHeight);
    }

    /**
     * 获取缩略图片
     */
    @Override
    public Bitmap getFrame(int frame) {
        if (sectionListener != null) {
            return sectionListener.getFrame(frame);
        }
        return null;
    }

    /**
     * 缩略图正在加载动作控制
     */
    @Override
    public void onFrameLoading() {
        if (sectionListener != null) {
            sectionListener.onLoadingStart();
        }
    }

    /**
     * A len outside 0..totalLen is ignored. Before the first size pass only progress is stored,
     * and onSizeChanged turns it into a position later. With totalLen and len both 0 the ratio is
     * NaN, which progressToPosition maps to 0.
     */
    public void setProgress(int totalLen, int len) {
        if (len < 0 || len > totalLen) return;

        progress = (float)len / (float) totalLen;
        if (viewWidth > 0) {
            curTopPosition = progressToPosition(progress);
            layoutPreview();
        }
    }


    /**
     * 获取缩略图片完成动作
     */
    @Override
    public void onFrameLoaded(Bitmap bitmap) {
        if (sectionListener != null) {
            sectionListener.onFrameCaptured(bitmap);
        }
    }

    public interface SectionBarListener {
        void onFrameCaptured(Bitmap bitmap);

        void onLoadingStart();

        Bitmap getFrame(int progress);

        /**
         * SectionBar 滑块位置变化
         */
        void onProgressChanged(int currentProgress, boolean changeFinished);
    }

    /**
     * 重绘子视图
     */
    public void refreshChildren() {
        // Starts thumbnail loading for the strip and a frame load for the preview; each one waits
        // until its own view has a size.
        if (frameStrip != null) {
            frameStrip.requestFrames();
        }
        if (coverPreview != null) {
            coverPreview.loadFrame();
        }
    }

    /**
     * Returning true consumes every event, so the child views never receive touches. A move places
     * the tile under the finger at once and reports an unfinished change. The preview reloads only
     * if no load is in flight, so a drag does not queue one load per move event.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                curTopPosition = clampPosition(event.getX());
                layoutPreview();
                if (sectionListener != null) {
                    sectionListener.onProgressChanged(getCurrentProgress(), false);
                }
                if (coverPreview != null) {
                    coverPreview.refreshIfIdle();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 抬起后延迟定位并加载封面
                final float upX = event.getX();
                // The release position is applied 100 ms later on the main handler. The finished
                // change is then reported, and a preview frame is loaded even if an earlier load
                // is still running.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curTopPosition = clampPosition(upX);
                        layoutPreview();
                        if (sectionListener != null) {
                            sectionListener.onProgressChanged(getCurrentProgress(), true);
                        }
                        if (coverPreview != null) {
                            coverPreview.loadFrame();
                        }
                    }
                }, 100);
                break;
        }
        return true;
    }

    @Override
    public int getBottomFrameNum() {
        return bottomFrameNum;
    }

    /**
     * Time at the tile's center, computed by the preview from curTopPosition rather than from the
     * laid-out left edge that getCurrentProgress uses.
     */
    public int getCoverTimeAt() {
        if (coverPreview != null) {
            return coverPreview.positionToTime(curTopPosition);
        }
        return 0;
    }

    @Override
    public int getCurTopViewPosition() {
        return curTopPosition;
    }

    /**
     * Reads the tile's laid-out left edge, clamps it to 0..(width minus tile width) and scales it
     * to the video length. For example, width 1080, tile 156 and left edge 462 give 462/924 = 0.5
     * of videoLen.
     */
    public int getCurrentProgress() {
        float coverX = coverPreview.getX();
        if (coverX < 0) {
            coverX = 0;
        }
        int maxX = getWidth() - coverPreview.getWidth();
        if (coverX > maxX) {
            coverX = maxX;
        }
        return (int) (coverX / (maxX) * videoLen);
    }

    @Override
    public float getDensity() {
        return density;
    }

    @Override
    public int getParentWidth() {
        return viewWidth;
    }

    @Override
    public int getVideoLen() {
        return videoLen;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending release runnable so it cannot act on the children after detach.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers the strip and mask vertically within the taller preview height. For example,
        // (156-135)/2 = 10.5 places the strip at 10..145 after truncation.
        float halfHeight = (showHeight - bottomBarHeight) / 2;
        frameStrip.layout(0, (int) (halfHeight), right - left, (int) (bottomBarHeight + halfHeight));
        maskView.layout(0, (int) (halfHeight), right - left, (int) (bottomBarHeight + halfHeight));
        layoutPreview();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The strip and mask get the parent's width spec and an exact strip height. The preview is
        // forced to a showHeight square, and the bar takes the default width and exactly
        // showHeight.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int mBottomBarHeight = MeasureSpec.makeMeasureSpec((int)bottomBarHeight, MeasureSpec.EXACTLY);
        frameStrip.measure(widthMeasureSpec, mBottomBarHeight);
        maskView.measure(widthMeasureSpec, mBottomBarHeight);
        int mShowHeight = MeasureSpec.makeMeasureSpec((int)showHeight, MeasureSpec.EXACTLY);
        int showWidth = MeasureSpec.makeMeasureSpec((int)showHeight, MeasureSpec.EXACTLY);
        coverPreview.measure(showWidth, mShowHeight);
        setMeasuredDimension(width, mShowHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the tile center for the new width from the stored progress, so a progress set
        // before layout is kept.
        viewWidth = w;
        viewHeight = h;
        curTopPosition = progressToPosition(progress);
        layoutPreview();
    }


    /**
     * Listener that answers frame requests and receives load and drag callbacks; every forwarding
     * method skips it when it is null.
     */
    public void setIChooseVideoSectionBar(SectionBarListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    /**
     * 设置视频长度
     */
    public void setVideoLen(int videoLen) {
        // Scales getCurrentProgress and the preview's times, and the strip reads it to spread its
        // thumbnail times, so set it before refreshChildren.
        this.videoLen = videoLen;
    }


}
