/*
 * Draws a camera focus indicator as two concentric circles over the region the focus manager
 * reports. On start it sets that region and an in-progress colour, then runs an alpha animation
 * from 0 to 255 that repeats forever, reversing each time. Success, failure and cancel stop that
 * animation and run a single fade from 255 to 0. Both animators set the paint's alpha and
 * invalidate, so onDraw only reads focusRect and paint.
 */
package com.renvozo.library.account.camera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;

public class AccountSdkFocusView extends View implements MTCameraFocusManager.FocusView {
    private static final String TAG = AccountSdkFocusView.class.getSimpleName();

    public AccountSdkFocusView(Context context) {
        this(context, null);
        initView();
    }

    public AccountSdkFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    public AccountSdkFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Uses paint and the animators declared below; field initialisers run before any constructor
     * body, so they exist by then.
     */
    private void initView() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        fadeInAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fadeInAnimator.setRepeatMode(ValueAnimator.REVERSE);
        fadeInAnimator.setDuration(300);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt animators yield Integer values, so the cast to int is sound.
                int alpha = (int) animation.getAnimatedValue();
                paint.setAlpha(alpha);
                invalidate();
            }
        });

        fadeOutAnimator.setDuration(300);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                paint.setAlpha(alpha);
                invalidate();
            }
        });
    }

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator fadeInAnimator = ValueAnimator.ofInt(0, 255);
    private ValueAnimator fadeOutAnimator = ValueAnimator.ofInt(255, 0);
    private Rect focusRect = new Rect();

    @Override
    public void onAutoFocusStart(@NonNull Rect regionOnScreen) {
        // Copies the region so later changes to the caller's Rect do not move the indicator.
        focusRect.set(regionOnScreen);
        paint.setColor(getResources().getColor(AccountResources.Color2.account_camera_focus_ing));
        fadeOutAnimator.cancel();
        fadeInAnimator.start();
    }

    @Override
    public void onAutoFocusSuccess(@NonNull Rect regionOnScreen) {
        focusRect.set(regionOnScreen);
        paint.setColor(getResources().getColor(AccountResources.Color2.account_camera_focus_success));
        fadeInAnimator.cancel();
        fadeOutAnimator.start();
    }

    @Override
    public void onAutoFocusCancel() {
        fadeInAnimator.cancel();
        fadeOutAnimator.start();
    }

    @Override
    public void onAutoFocusFail(@NonNull Rect regionOnScreen) {
        // Keeps the previous focusRect and changes only the colour before fading out.
        paint.setColor(getResources().getColor(AccountResources.Color2.account_camera_focus_fail));
        fadeInAnimator.cancel();
        fadeOutAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty rect means focus has not started yet; after a fade-out the rect is kept and
        // alpha 0 hides the circles.
        if (!focusRect.isEmpty()) {
            // The outer radius is half the region's width and the inner one a third of that, so a
            // width of 120 gives radii 60 and 20.
            int radius = focusRect.width() / 2;
            int cx = focusRect.centerX();
            int cy = focusRect.centerY();
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.drawCircle(cx, cy, radius / 3, paint);
        }
    }
}
