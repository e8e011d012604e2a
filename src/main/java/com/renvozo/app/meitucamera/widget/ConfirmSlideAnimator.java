/*
 * Slides a left and a right view apart horizontally by the same distance in opposite directions.
 * startAnimation does this as a 200 ms decelerating animation, and applyPosition does it
 * instantly. Callers configure the animator through chained setters and must set both views first.
 * The distance is centerOffset when iconWidth and margin are both zero; otherwise it is half the
 * screen width minus half the icon width minus the margin.
 */
package com.renvozo.app.meitucamera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.app.meitucamera.CameraResources.DimenIds;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 拍完照片之后的确认界面，下边两个按钮的合拢、分开动画
 */
public class ConfirmSlideAnimator {

    public static final String TAG = ConfirmSlideAnimator.class.getSimpleName();

    private ValueAnimator animator;
    private View leftView;
    private View rightView;

    private int iconWidth;

    private static final int iconHeight = BaseApplication.getApplication().getResources().getDimensionPixelSize(DimenIds.meitu_camera__picture_confirm_icon_height);
    private static final int buttonHorizontalMargin = BaseApplication.getApplication().getResources().getDimensionPixelSize(DimenIds.meitu_camera__picture_confirm_button_h_margin);
    /**
     * Computed once when the class loads. For example, with a 1080 px screen, a 200 px icon height
     * and a 40 px margin, it is 540 − 100 − 40 = 400 px.
     */
    public static final int centerOffset = DensityUtils.getScreenWidth() / 2 - iconHeight / 2 - buttonHorizontalMargin;

    private int translation;

    private int margin;

    public ConfirmSlideAnimator setIconWidth(int w) {
        this.iconWidth = w;
        return this;
    }

    public ConfirmSlideAnimator setLeftView(View leftView) {
        this.leftView = leftView;
        return this;
    }

    public void startAnimation() {
        if (leftView == null || rightView == null) {
            Debug.log(TAG, "target views cannot be null!");
            return;
        }

        // Recomputed on every start so that setter changes take effect. The formula is used
        // whenever iconWidth or margin is nonzero. For example, width 1080, iconWidth 120 and
        // margin 60 give 540 − 60 − 60 = 420.
        translation = iconWidth == 0 && margin == 0 ? centerOffset : DensityUtils.getScreenWidth() / 2 - iconWidth / 2 - margin;

        // The animator and its listeners are built only on the first call. Later calls cancel any
        // running animation and start again from 0, and the update listener reads the current
        // translation field.
        if (animator != null) {
            animator.cancel();
        } else {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    // As v rises from 0 to 1, both views move from their untranslated position to
                    // −translation on the left and +translation on the right.
                    leftView.setTranslationX(-v * translation);
                    rightView.setTranslationX(v * translation);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }
        animator.start();
    }

    public ConfirmSlideAnimator setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public ConfirmSlideAnimator setRightView(View rightView) {
        this.rightView = rightView;
        return this;
    }

    public void applyPosition() {
        // Uses the same distance formula but jumps straight to the final spread-apart positions
        // without animating.
        translation = iconWidth == 0 && margin == 0 ? centerOffset : DensityUtils.getScreenWidth() / 2 - iconWidth / 2 - margin;
        leftView.setTranslationX(-translation);
        rightView.setTranslationX(translation);
    }
}
