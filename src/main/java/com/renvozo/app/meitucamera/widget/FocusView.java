/*
 * Draws a two-part focus frame over the camera preview: a 24dp inner view and a 66dp outer view,
 * both centred inside this layout. The focus manager's start, success, fail and cancel callbacks
 * move the layout so the frame centres on the focus rectangle. They also pulse the outer view,
 * swap the inner drawable and hide everything 1200 ms later through delayHandler.
 * updatePreviewSize must run before any position callback, because placement is bounded by
 * previewSize, which starts null. Every hide through scheduleHide or clearFocusFrame also posts a
 * FocusViewHideEvent on the default EventBus.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.event.FocusViewHideEvent;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.camera.settings.CameraSettings;

/**
 * 对焦界面的效果状态
 */
public class FocusView extends RelativeLayout implements MTCameraFocusManager.FocusView {

    private static final String TAG = FocusView.class.getSimpleName();

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this view; scheduleHide's delayed hide and its removal in showFocus and clearFocusFrame all
     * go through it.
     */
    private final Handler delayHandler = new Handler();

    private View innerView;
    private View outerView;

    /**
     * Callbacks pass this same field back into layoutFocusAt. When it is false, start hides both
     * views, and success and fail return without touching drawables or scheduling a hide.
     */
    private boolean needShowFocusView = true;

    private Animation expandAnimation;
    private Animation shrinkAnimation;
    private Animation recoverAnimation;

    private int remainingRepeats;

    private boolean frontCameraOpen;

    /**
     * Preview bounds in pixels used to clamp the frame position; null until updatePreviewSize
     * runs.
     */
    private MTCamera.Resolution previewSize = null;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rounds to the nearest pixel: 66dp at density 2.75 is 181.5, and adding 0.5 gives 182 after
     * truncation.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 裁剪区域到范围内的值
     *
     * @return 在范围内则返回原值，大于最大值或者小于最小值，则返回最大或者最小值
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Centres this layout at (xPos, yPos) by replacing its RelativeLayout margins and requesting a
     * layout. It reads getWidth and getHeight, so the view must already be measured for the
     * half-size offsets to be right.
     */
    private void layoutFocusAt(float xPos, float yPos, int previewWidth, int previewHeight, boolean needShowFocusView) {
        Debug.log(TAG, "xPos: " + xPos + " ;yPos: " + yPos);
        Debug.log(TAG, "previewWidth: " + previewWidth + " ;previewHeight: " + previewHeight);
        this.needShowFocusView = needShowFocusView;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // The left edge is the centre minus half the width, kept between minus half the width and
        // the preview width; with width 297 and xPos 100, left is 100 - 148 = -48.
        int left = clamp((int) (xPos - getWidth() / 2), -getWidth() / 2, previewWidth);
        int top = clamp((int) (yPos - getHeight() / 2), -getHeight() / 2, previewHeight);
        int right = 0;
        // If the frame would cross the preview's right edge, the right margin goes negative by the
        // overshoot: width 297, xPos 1000 and previewWidth 1080 give 148 + 1000 = 1148, so right
        // is -68; the bottom margin follows the same rule.
        if (getWidth() / 2 + xPos > previewWidth) {
            right = (int) (previewWidth - (getWidth() / 2 + xPos));
        }
        int bottom = 0;
        if (getHeight() / 2 + yPos > previewHeight) {
            bottom = (int) (previewHeight - (getHeight() / 2 + yPos));
        }
        lp.setMargins(left, top, right, bottom);
        // Clears the CENTER_IN_PARENT rule so the margins, not centring, decide the position.
        lp.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;

        requestLayout();
    }


    private static class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
    }

    /**
     * Runs a scale pulse about the view's centre: expand 1 to 1.1 over 240 ms, then shrink 1.1 to
     * 0.9 over 240 ms, then recover 0.9 to 1 over 120 ms. Each end listener starts the next step.
     * One cycle takes 600 ms, so showFocus's repeat of 2 runs for 1200 ms.
     */
    private void startFocusAnimation(final View view, int repeat) {
        remainingRepeats = repeat;
        if (expandAnimation == null) {
            recoverAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            recoverAnimation.setDuration(120);
            recoverAnimation.setFillAfter(true);
            recoverAnimation.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Counts down after each full cycle and restarts the chain while cycles
                    // remain; at 0 the view rests at scale 1, held by recover's fillAfter.
                    remainingRepeats--;
                    if (remainingRepeats > 0) {
                        view.startAnimation(expandAnimation);
                    }
                }
            });
            recoverAnimation.setInterpolator(new LinearInterpolator());

            shrinkAnimation = new ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shrinkAnimation.setDuration(240);
            shrinkAnimation.setFillAfter(true);
            shrinkAnimation.setInterpolator(new LinearInterpolator());
            shrinkAnimation.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.startAnimation(recoverAnimation);
                }
            });

            expandAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            expandAnimation.setDuration(240);
            expandAnimation.setFillAfter(true);
            expandAnimation.setInterpolator(new LinearInterpolator());
            expandAnimation.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.startAnimation(shrinkAnimation);
                }
            });
        }

        if (view != null) {
            view.startAnimation(expandAnimation);
        }
    }

    /**
     * Hides the frame after 1200 ms and then posts FocusViewHideEvent; a later showFocus or
     * clearFocusFrame removes this pending post.
     */
    private void scheduleHide() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideFocus();
                org.greenrobot.eventbus.EventBus.getDefault().post(new FocusViewHideEvent());
            }
        }, 1200);
    }

    private void setInnerViewDrawable(int resId) {
        if (innerView != null) {
            innerView.setBackgroundResource(resId);
        }
    }

    /**
     * Creates the inner and outer views, both GONE and centred, then sizes this view to 1.5 times
     * the 66dp outer frame. It reads getLayoutParams, so this view needs layout params first; each
     * call adds two more children.
     */
    public void addFocusViews() {
        // 对焦框内部
        innerView = new View(getContext());
        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerView.setVisibility(View.GONE);
        addView(innerView, innerLayoutParams);

        // 对焦框外部
        outerView = new View(getContext());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams outerLayoutParams = new RelativeLayout.LayoutParams(width, height);
        outerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        outerView.setVisibility(View.GONE);
        addView(outerView, outerLayoutParams);

        ViewGroup.LayoutParams focusViewLayoutParams = getLayoutParams();
        // At density 3, 66dp is 198 px, so this layout becomes 297 px square.
        focusViewLayoutParams.width = (int) (width * 1.5f);
        focusViewLayoutParams.height = (int) (height * 1.5f);
        requestLayout();
    }

    //---------------------------------以下为 MTCameraFocusManager.FocusView 接口方法-----------------------

    /**
     * 开始对焦
     *
     * @param position 对焦框的位置，是原始位置，即对焦框左上角的点的坐标，
     *                 由于 FocusView 采用中心点居中的方式，因此，在调整对焦框位置时需要进行一下偏移
     */
    @Override
    public void onAutoFocusStart(@NonNull Rect position) {
        // Position is the frame's top-left corner, so half the 66dp frame is added to reach its
        // centre: at density 3, left 500 plus dpToPx(66) / 2 = 99 gives centre x 599.
        layoutFocusAt(position.left + dpToPx(66) / 2, position.top + dpToPx(66) / 2,
                previewSize.width, previewSize.height, needShowFocusView);
        Debug.log(TAG, "showStart: isNeedShowFocusView" + needShowFocusView);
        if (!needShowFocusView) {
            outerView.setVisibility(GONE);
            innerView.setVisibility(GONE);
            return;
        }
        setInnerViewDrawable(CameraResources.DrawableIds.meitu_camera__focus_inner_normal);
        outerView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__focus_outer);
        showFocus();
    }

    /**
     * 设置预览尺寸
     */
    public void updatePreviewSize() {
        // Starts from the full screen size. For a 4:3 photo ratio the height becomes width × 4/3,
        // so 1080 wide gives 1440; for 1:1 it becomes the width. Any other ratio keeps the screen
        // height. The ratio is compared with ==, so only those exact float values match.
        int previewWidth = DensityUtils.getScreenWidth();
        int previewHeight = DensityUtils.getScreenHeight();

        float photoRatio = CameraSettings.photoRatio.getFloatValue();
        if (photoRatio == 4f / 3f) {
            previewHeight = (int) (previewWidth * photoRatio);
        } else if (photoRatio == 1f) {
            previewHeight = (int) (previewWidth * 1f);
        }
        previewSize = new MTCamera.Resolution(previewWidth, previewHeight);
    }

    /**
     * 对焦成功
     *
     * @param position 对焦框的位置，是原始位置，即对焦框左上角的点的坐标，
     *                 由于 FocusView 采用中心点居中的方式，因此，在调整对焦框位置时需要进行一下偏移
     */
    @Override
    public void onAutoFocusSuccess(@NonNull Rect position) {
        layoutFocusAt(position.left + dpToPx(66) / 2, position.top + dpToPx(66) / 2,
                previewSize.width, previewSize.height, needShowFocusView);
        if (!needShowFocusView) {
            return;
        }
        // On the front camera the inner frame keeps the normal drawable rather than the success
        // one; visibility stays as onAutoFocusStart left it.
        if (frontCameraOpen) {
            setInnerViewDrawable(CameraResources.DrawableIds.meitu_camera__focus_inner_normal);
        } else {
            setInnerViewDrawable(CameraResources.DrawableIds.meitu_camera__focus_inner_successful);
        }
        outerView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__focus_outer);
        scheduleHide();
    }

    @Override
    public void onAutoFocusCancel() {
        clearFocusFrame();
    }

    /**
     * 对焦失败
     *
     * @param position 对焦框的位置，是原始位置，即对焦框左上角的点的坐标，
     *                 由于 FocusView 采用中心点居中的方式，因此，在调整对焦框位置时需要进行一下偏移
     */
    @Override
    public void onAutoFocusFail(@NonNull Rect position) {
        Debug.log(TAG, "showFail");
        // Unlike start and success, this returns before moving the frame when display is off.
        if (!needShowFocusView) {
            return;
        }
        layoutFocusAt(position.left + dpToPx(66) / 2, position.top + dpToPx(66) / 2,
                previewSize.width, previewSize.height, needShowFocusView);

        if (frontCameraOpen) {
            setInnerViewDrawable(CameraResources.DrawableIds.meitu_camera__focus_inner_normal);
        } else {
            setInnerViewDrawable(CameraResources.DrawableIds.meitu_camera__focus_inner_failed);
        }
        outerView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__focus_outer);
        scheduleHide();
    }

    public void clearFocusFrame() {
        Debug.log(TAG, "clear");
        // Drops any pending delayed hide so it cannot fire later, then hides now and posts
        // FocusViewHideEvent even if nothing was visible.
        delayHandler.removeCallbacksAndMessages(null);
        hideFocus();
        org.greenrobot.eventbus.EventBus.getDefault().post(new FocusViewHideEvent());
    }

    public void showFocus() {
        // Removes a hide scheduled by an earlier success or fail, which would otherwise cut this
        // new frame short mid-pulse.
        delayHandler.removeCallbacksAndMessages(null);

        outerView.clearAnimation();

        innerView.setVisibility(View.VISIBLE);
        outerView.setVisibility(View.VISIBLE);
        startFocusAnimation(outerView, 2);
    }


    public void hideFocus() {
        // Both views exist only after addFocusViews; clearing their backgrounds means each later
        // show must set its drawables again.
        if (innerView != null && outerView != null) {
            innerView.clearAnimation();
            innerView.setBackgroundDrawable(null);
            innerView.setVisibility(View.GONE);

            outerView.clearAnimation();
            outerView.setBackgroundDrawable(null);
            outerView.setVisibility(View.GONE);
        }
    }

    public void setFrontCameraOpen(boolean frontCameraOpen) {
        this.frontCameraOpen = frontCameraOpen;
    }
}
