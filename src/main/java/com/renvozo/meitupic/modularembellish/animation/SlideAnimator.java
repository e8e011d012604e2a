/*
 * Shows and hides a set of target views with XML view animations, while sliding a second set of
 * views vertically by an offset. toggle picks show or hide from the visibility of the first target
 * view. show makes the targets visible and moves translateViews from 0 to offset; hide makes the
 * targets invisible and moves translateViews back to 0. Each direction's ValueAnimator is built
 * lazily and cached with the offset and views current at that time, so reset must be called after
 * setOffset or setTranslateViews for the change to take effect. Both view arrays must be set, and
 * targetViews must be non-empty, before show, hide, toggle or isShown.
 */
package com.renvozo.meitupic.modularembellish.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.modularembellish.EmbellishResources;

public class SlideAnimator {
    /**
     * Read from resources once, when the class loads, so the application must already exist by
     * then; it only supplies the default offset.
     */
    private static final int buttonAnimAmount = BaseApplication.getApplication().getResources().getDimensionPixelSize(EmbellishResources.Dimen.meitu_mosaic__buttons_animation_amount);
    private int offset = buttonAnimAmount;
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    private View[] targetViews;
    private View[] translateViews;

    public SlideAnimator setTranslateViews(View[] viewArr) {
        this.translateViews = viewArr;
        return this;
    }

    public SlideAnimator setTargetViews(View[] viewArr) {
        this.targetViews = viewArr;
        return this;
    }

    public void reset() {
        // Dropping the cached animators makes the next show or hide rebuild them from the current
        // offset and translateViews. Running animators are not cancelled here.
        this.hideAnimator = null;
        this.showAnimator = null;
    }

    public void setOffset(int i) {
        this.offset = i;
    }

    // 65616 moves the views down by the offset, 65617 moves them back
    private void animate(View[] viewArr, int i) {
        switch (i) {
            case 65616:
                // Cancelling both first stops a half-finished slide in the other direction. The
                // new slide then starts from its fixed start value rather than the views' current
                // position.
                cancelAnimators();
                if (this.showAnimator == null) {
                    // The offset is captured here; for example, with offset 48 the views move from
                    // translationY 0 to 48 px over 200 ms.
                    this.showAnimator = ValueAnimator.ofFloat(new float[]{0.0f, (float) this.offset});
                    this.showAnimator.setDuration(200);
                    this.showAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
                    this.showAnimator.addUpdateListener(SlideOutUpdateListener.create(viewArr));
                }
                this.showAnimator.start();
                return;
            case 65617:
                cancelAnimators();
                if (this.hideAnimator == null) {
                    this.hideAnimator = ValueAnimator.ofFloat(new float[]{(float) this.offset, 0.0f});
                    this.hideAnimator.setDuration(200);
                    this.hideAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
                    this.hideAnimator.addUpdateListener(SlideInUpdateListener.create(viewArr));
                }
                this.hideAnimator.start();
                return;
            default:
                return;
        }
    }

    private void cancelAnimators() {
        if (this.hideAnimator != null) {
            this.hideAnimator.cancel();
        }
        if (this.showAnimator != null) {
            this.showAnimator.cancel();
        }
    }

    private void show() {
        Animation loadAnimation = AnimationUtils.loadAnimation(BaseApplication.getApplication(), EmbellishResources.Anim.meitu_embellish__mosaic_adapter_show);
        // The same Animation object is shared by all target views.
        for (View view : this.targetViews) {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            view.startAnimation(loadAnimation);
        }
        // Slides translateViews down by the offset while the targets animate in.
        animate(this.translateViews, 65616);
    }

    public boolean isShown() {
        // Only the first target view is checked, so the result stands for the whole set; an empty
        // array throws ArrayIndexOutOfBoundsException.
        return this.targetViews[0].getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Calling hide while already hidden does nothing, so the slide back is not replayed.
        if (this.targetViews[0].getVisibility() == View.VISIBLE) {
            Animation loadAnimation = AnimationUtils.loadAnimation(BaseApplication.getApplication(), EmbellishResources.Anim.meitu_embellish__mosaic_adapter_dismiss);
            for (View view : this.targetViews) {
                // Invisible rather than gone, so layout space is kept and the views still play the
                // dismiss animation.
                view.setVisibility(View.INVISIBLE);
                view.startAnimation(loadAnimation);
            }
            animate(this.translateViews, 65617);
        }
    }

    public void toggle() {
        if (this.targetViews[0].getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public int getOffset() {
        return this.offset;
    }

    public View[] getTranslateViews() {
        return this.translateViews;
    }
}
