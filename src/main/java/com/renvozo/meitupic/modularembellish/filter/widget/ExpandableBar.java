/*
 * Draws a white rounded bar behind its inflated content and animates the bar's width between a
 * collapsed pill, 2 * cornerRadius wide, and expandedWidth. Tapping more runs the expand
 * animation, which swaps more for close and fades in the blur and then the vignette checkbox as
 * the animated value passes set points. Tapping close runs the collapse animation, which hides
 * those controls at once and resets their fade flags. Clicks and checkbox changes are forwarded to
 * an optional listener, and an expand or collapse request is dropped while either animation is
 * running.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.meitupic.modularembellish.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExpandableBar extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = ExpandableBar.class.getSimpleName();

    /**
     * These sizes are converted from dp to pixels when the field is created, so they follow the
     * display density; with an 18dp radius and a 36dp height, the collapsed 36dp-wide bar is drawn
     * as a circle.
     */
    private final int cornerRadius = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            18,
            getResources().getDisplayMetrics());
    private final int expandedWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            138,
            getResources().getDisplayMetrics());
    private final int barHeight = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            36,
            getResources().getDisplayMetrics());

    private ImageView moreBtn;
    private ImageView closeBtn;
    private CheckBox blurCheckBox, vignetteCheckBox;

    private Paint paint;
    private RectF barRect;
    private ValueAnimator expandAnimator, collapseAnimator;
    /**
     * Milliseconds for the width animations; each checkbox fade uses a sixth of it, 100 ms.
     */
    private int animDuration = 600;

    /**
     * The update callback runs on every frame, so these flags make each checkbox fade in only once
     * per expansion; the collapse start clears them again.
     */
    private AtomicBoolean blurShown = new AtomicBoolean(false);
    private AtomicBoolean vignetteShown = new AtomicBoolean(false);

    private ExpandableBarListener listener;

    public interface ExpandableBarListener {
        void onMoreClick();

        void onCloseClick();

        void onBlurChanged(CompoundButton buttonView, boolean isChecked);

        void onVignetteChanged(CompoundButton buttonView, boolean isChecked);
    }

    public void setListener(ExpandableBarListener listener) {
        this.listener = listener;
    }

    public ExpandableBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default, so without this the rounded bar would never be
        // painted.
        setWillNotDraw(false);
        initViews();
    }

    private void initViews() {
        View contentView = View.inflate(getContext(), R.layout.meitu_filters__expandable_bar_content_layout, null);
        addView(contentView);

        moreBtn = (ImageView) contentView.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(this);
        moreBtn.setVisibility(VISIBLE);

        closeBtn = (ImageView) contentView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
        // Close starts hidden and the checkboxes copy its INVISIBLE state on the next lines, so
        // only the more button shows while collapsed.
        closeBtn.setVisibility(INVISIBLE);

        blurCheckBox = (CheckBox) contentView.findViewById(R.id.blurBtn);
        blurCheckBox.setOnCheckedChangeListener(this);
        blurCheckBox.setVisibility(closeBtn.getVisibility());

        vignetteCheckBox = (CheckBox) contentView.findViewById(R.id.vignetteBtn);
        vignetteCheckBox.setOnCheckedChangeListener(this);
        vignetteCheckBox.setVisibility(closeBtn.getVisibility());

        initPaint();
    }

    /**
     * The view becomes VISIBLE only when the fade starts, so it goes from hidden to alpha 0 and
     * then ramps up to fully opaque.
     */
    private void fadeIn(final View view) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(animDuration / 6);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(VISIBLE);
            }
        });
        fadeIn.setInterpolator(new DecelerateInterpolator(2.8f));
        fadeIn.start();
    }

    /**
     * Fires once, on the first frame whose animated value reaches start; because the value is
     * already eased, blur appears at 0.5 and vignette at 0.75 of the eased progress.
     */
    private void fadeInIfNeeded(View view, AtomicBoolean shown, float start, float fraction) {
        if (!shown.get() && fraction >= start) {
            fadeIn(view);
            shown.set(true);
        }
    }

    private void resetShown(@NonNull AtomicBoolean shown) {
        shown.set(false);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        barRect = new RectF();
        barRect.left = 0;
        barRect.top = 0;
        // The starting right edge equals the collapsed width, 2 * cornerRadius.
        barRect.right = cornerRadius * 2;
        barRect.bottom = barHeight;
    }

    private void startExpandAnimation() {
        // The animator and its listeners are built once and reused, so listeners do not pile up
        // across expansions.
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofFloat(0f, 1f);
            expandAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            expandAnimator.setDuration(animDuration);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    fadeInIfNeeded(blurCheckBox, blurShown, 0.5f, fraction);
                    fadeInIfNeeded(vignetteCheckBox, vignetteShown, 0.75f, fraction);

                    // Maps 0 to 2r and 1 to expandedWidth; at density 1 (r = 18, expanded = 138),
                    // a value of 0.5 gives 0.5 * 102 + 36 = 87 px.
                    barRect.right = (int) (fraction * (expandedWidth - 2 * cornerRadius)) + 2 * cornerRadius;
                    invalidate();
                }
            });
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The buttons swap as soon as expansion starts, while the checkboxes appear
                    // later through fadeInIfNeeded.
                    moreBtn.setVisibility(INVISIBLE);
                    closeBtn.setVisibility(VISIBLE);
                }
            });
        }

        // Cancelling first makes start begin again from value 0.
        expandAnimator.cancel();
        expandAnimator.start();
    }

    private void startCollapseAnimation() {
        if (collapseAnimator == null) {
            // Runs from 1 to 0, so the same width formula shrinks the bar back to 2 *
            // cornerRadius.
            collapseAnimator = ValueAnimator.ofFloat(1f, 0f);
            collapseAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            collapseAnimator.setDuration(animDuration);
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    barRect.right = (int) (fraction * (expandedWidth - 2 * cornerRadius)) + 2 * cornerRadius;
                    invalidate();
                }
            });
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    moreBtn.setVisibility(VISIBLE);
                    closeBtn.setVisibility(INVISIBLE);
                    // The checkboxes are hidden at once rather than faded, and the shown flags are
                    // cleared so the next expansion fades them in again.
                    blurCheckBox.setVisibility(INVISIBLE);
                    vignetteCheckBox.setVisibility(INVISIBLE);
                    resetShown(blurShown);
                    resetShown(vignetteShown);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }

        collapseAnimator.cancel();
        collapseAnimator.start();
    }

    private void expand() {
        // A request is ignored while either animator runs; onClick still notifies the listener in
        // that case.
        if (expandAnimator == null ||
                !expandAnimator.isRunning()) {
            if (collapseAnimator == null ||
                    !collapseAnimator.isRunning()) {
                startExpandAnimation();
            }
        }
    }

    private void collapse() {
        if (expandAnimator == null ||
                !expandAnimator.isRunning()) {
            if (collapseAnimator == null ||
                    !collapseAnimator.isRunning()) {
                startCollapseAnimation();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id; CompoundButton also calls this when the checked state is changed
        // in code.
        int i = buttonView.getId();
        if (i == R.id.blurBtn) {
            if (listener != null) {
                listener.onBlurChanged(buttonView, isChecked);
            }

        } else if (i == R.id.vignetteBtn) {
            if (listener != null) {
                listener.onVignetteChanged(buttonView, isChecked);
            }

        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.moreBtn) {
            // The listener is called even when expand was ignored because an animation was
            // running.
            expand();
            if (listener != null) {
                listener.onMoreClick();
            }

        } else if (i == R.id.closeBtn) {
            collapse();
            if (listener != null) {
                listener.onCloseClick();
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A ViewGroup's onDraw runs before its children are drawn, so the bar sits beneath the
        // buttons.
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
    }
}
