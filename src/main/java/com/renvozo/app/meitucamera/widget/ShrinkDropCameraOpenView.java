/*
 * Plays an opening animation in which a rounded rectangle painted in bgColor starts larger than
 * the screen and shrinks into a circle of finalCircleDiameter. The circle ends centred
 * horizontally, finalCircleMarginBottom above the bottom, while a logo centred in the view fades
 * out. The constructor reads the styled attributes, and onSizeChanged builds the rectangles,
 * paints and animator, so start does nothing before the first size change. When the animator ends,
 * the listener is told and the view goes GONE if needGone is set. The logo bitmap is then
 * recycled, and onDraw and onMeasure ignore it from then on.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;

/**
 * 相机打开的动画， 通过缩放（Shrink）实现
 *
 * @see ValueAnimator
 */
public class ShrinkDropCameraOpenView extends View {

    /**
     * logo图片
     */
    private Bitmap logoBitmap;
    private int logoWidth;
    private int logoHeight;
    /**
     * 绘制logo需要用的矩形
     */
    private RectF logoRect;
    /**
     * 动画时使用的圆的动画矩形
     */
    private final RectF currentRect = new RectF();
    private final RectF startRect = new RectF();
    private final RectF endRect = new RectF();
    /**
     * 圆的直径（可以说是矩形的边长）
     */
    private int finalCircleDiameter;
    private int finalCircleMarginBottom;

    /**
     * 背景色, 默认0 ， 表示透明
     */
    private int bgColor;
    /**
     * 动画值
     */
    private ValueAnimator animator;
    /**
     * 动画开始延时（默认无）
     */
    private int animDelay;
    /**
     * 动画时长
     */
    private int animDuration;

    /**
     * 是否需要消失
     */
    private boolean needGone = true;

    public void setNeedGone(boolean needGone) {
        this.needGone = needGone;
    }

    private Paint circlePaint;
    private Paint logoPaint;

    public ShrinkDropCameraOpenView(Context context) {
        this(context, null, 0);
    }

    public ShrinkDropCameraOpenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShrinkDropCameraOpenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CameraResources.CameraStyleable.CameraWelcomeView);
        setBgColor(typedArray.getColor(CameraResources.CameraStyleable.CameraWelcomeView_bgColor, 0));
        setLogo(typedArray.getResourceId(CameraResources.CameraStyleable.CameraWelcomeView_centerLogo, 0));
        setAnimDelay(typedArray.getInt(CameraResources.CameraStyleable.CameraWelcomeView_animDelay, 0));
        setAnimDuration(typedArray.getInt(CameraResources.CameraStyleable.CameraWelcomeView_animDuration, 600));
        // setLogo has already run, so the logo size defaults to the decoded bitmap's pixel size
        // unless logoWidth or logoHeight is given.
        int width = logoBitmap != null ? logoBitmap.getWidth() : 0;
        int height = logoBitmap != null ? logoBitmap.getHeight() : 0;
        width = typedArray.getDimensionPixelOffset(CameraResources.CameraStyleable.CameraWelcomeView_logoWidth, width);
        height = typedArray.getDimensionPixelOffset(CameraResources.CameraStyleable.CameraWelcomeView_logoHeight, height);
        setLogoWidth(width);
        setLogoHeight(height);
        // The fallbacks 72 and 48 are returned as-is when the attribute is missing, so they are
        // pixels, not dp.
        finalCircleDiameter = typedArray.getDimensionPixelSize(CameraResources.CameraStyleable.CameraWelcomeView_finalCircleDiameter, 72);
        finalCircleMarginBottom = typedArray.getDimensionPixelSize(CameraResources.CameraStyleable.CameraWelcomeView_finalCircleMarginBottom, 48);
        typedArray.recycle();
    }

    /**
     * 回收 bitmap
     *
     * @param bitmap 指定的 bitmap
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 初始化各个参数
     */
    private void initAnimationRects() {
        // 开始的位置---矩形外部
        startRect.left = -finalCircleDiameter / 2f;
        // Example on a 1080 x 1920 screen with diameter 72 and margin 48: startRect is (-36, -36,
        // 1116, 1956) and endRect is (504, 1800, 576, 1872), a 72 px square that onDraw's corner
        // radius of 36 turns into a circle.
        startRect.top = -finalCircleDiameter / 2f;
        startRect.right = DisplayUtil.getInstance().getScreenWidth() + finalCircleDiameter / 2f;
        startRect.bottom = DisplayUtil.getInstance().getScreenHeight() + finalCircleDiameter / 2f;
        // 结束的位置----矩形
        endRect.left = (DisplayUtil.getInstance().getScreenWidth() - finalCircleDiameter) / 2f;
        endRect.top = DisplayUtil.getInstance().getScreenHeight() - finalCircleMarginBottom - finalCircleDiameter;
        endRect.right = (DisplayUtil.getInstance().getScreenWidth() + finalCircleDiameter) / 2f;
        endRect.bottom = DisplayUtil.getInstance().getScreenHeight() - finalCircleMarginBottom;

        // currentRect starts equal to startRect, so a draw before the first update covers the
        // whole screen.
        currentRect.left = startRect.left;
        currentRect.top = startRect.top;
        currentRect.right = startRect.right;
        currentRect.bottom = startRect.bottom;
        // 画笔
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        // bgColor is copied into the paint only here, so a setBgColor after the first size change
        // does not reach this paint.
        circlePaint.setColor(bgColor);
        logoPaint = new Paint();
        logoPaint.setAntiAlias(true);
    }

    /**
     * 判定Bitmap是否可用
     */
    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private void setupAnimator() {
        initAnimationRects();
        animator = ValueAnimator.ofFloat(0, 1);
        // DecelerateInterpolator(2) makes the shrink fast at first and slow near the end.
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.setDuration(animDuration);
        animator.setStartDelay(animDelay);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // 计算矩形部分
                currentRect.left = startRect.left + value * (endRect.left - startRect.left);
                currentRect.top = startRect.top + value * (endRect.top - startRect.top);
                currentRect.right = startRect.right + value * (endRect.right - startRect.right);
                currentRect.bottom = startRect.bottom + value * (endRect.bottom - startRect.bottom);
                // LOGO 点部分---颜色的改变
                logoPaint.setAlpha((int) (255 * (1 - value)));
                // 矩形的颜色的改变
                circlePaint.setAlpha((int) (255 - value * 26));
                // The logo alpha set above falls from 255 to 0 and the rectangle's from 255 to
                // 229, replacing the alpha that came with bgColor.
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != listener) {
                    listener.onShrinkEnd();
                }
                // With needGone false the final circle stays on screen.
                if (needGone) {
                    setVisibility(View.GONE);
                }
                // Recycling here makes isBitmapValid false, so later draws show only the circle
                // and onMeasure's wanted size drops to 0.
                recycleBitmap(logoBitmap);
                onAnimationDone();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (null != listener) {
                    listener.onShrinkStart();
                }
                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 动画结束回调
     */
    private void onAnimationDone() {

    }

    /**
     * 开始动画
     */
    public void start() {
        // Does nothing until onSizeChanged has created the animator.
        if (null != animator) {
            animator.start();
        }
    }

    /**
     * The corner radius is half the final diameter, so the shape becomes a full circle only when
     * currentRect reaches endRect.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 画矩形
        canvas.drawRoundRect(currentRect, finalCircleDiameter / 2f, finalCircleDiameter / 2f, circlePaint);
        if (isBitmapValid(logoBitmap)) {
            // 画点
            canvas.drawBitmap(logoBitmap, null, logoRect, logoPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants the logo bitmap's size, or 0 when it is absent or recycled; resolveSize lets an
        // EXACTLY spec override it and an AT_MOST spec cap it.
        int width = 0;
        int height = 0;
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            width = logoBitmap.getWidth();
            height = logoBitmap.getHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Builds the rectangles, paints and animator here, so they exist only after layout; the
        // rectangles use the screen size, not w and h.
        setupAnimator();
        logoRect = new RectF();
        // Centres the logo with integer division: w 1080 and logoWidth 200 give left 440.
        logoRect.left = (w - logoWidth) / 2;
        logoRect.top = (h - logoHeight) / 2;
        logoRect.right = logoRect.left + logoWidth;
        logoRect.bottom = logoRect.top + logoHeight;
    }

    /**
     * 设置动画开始延时，单位毫秒
     *
     * @param animDelay 动画延时
     */
    public void setAnimDelay(int animDelay) {
        // Negative values are stored as 0; the duration and logo size setters follow the same
        // rule.
        this.animDelay = Math.max(animDelay, 0);
    }

    /**
     * 设置动画时长，单位毫秒
     *
     * @param animDuration 动画时长
     */
    public void setAnimDuration(int animDuration) {
        this.animDuration = Math.max(animDuration, 0);
    }

    /**
     * 动画开始的背景色
     *
     * @param bgColor 颜色值
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * 动画开始与结束回调
     */
    public interface ShrinkAnimationListener {
        void onShrinkStart();

        void onShrinkEnd();
    }

    /**
     * 要设置的监听器
     */
    private ShrinkAnimationListener listener;

    /**
     * 设置动画事件的监听器
     *
     * @param listener 监听器
     */
    public void setListener(ShrinkAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * 设置最后固定点的图片
     *
     * @param logo 图片的 resId
     */
    public void setLogo(int logo) {
        // The old bitmap is recycled before decoding. With resId 0 the field keeps that recycled
        // bitmap, which isBitmapValid then treats as absent.
        recycleBitmap(logoBitmap);
        if (logo != 0) {
            logoBitmap = BitmapFactory.decodeResource(getResources(), logo);
        }
    }

    /**
     * 设置logo的高
     *
     * @param logoHeight 高
     */
    public void setLogoHeight(int logoHeight) {
        this.logoHeight = Math.max(logoHeight, 0);
    }

    /**
     * 设置logo的宽
     *
     * @param logoWidth 宽
     */
    public void setLogoWidth(int logoWidth) {
        this.logoWidth = Math.max(logoWidth, 0);
    }
}
