/*
 * Glide target that shows a loaded image as the left compound drawable of a TextView instead of
 * filling an image view. Start, failure, clear and ready callbacks all pass the resource through
 * applyResource. That method first records and starts the resource when it is Animatable, then
 * hands it to the subclass's onResource. Placeholder and error drawables are written straight into
 * the left slot after the subclass has received null.
 */
package com.renvozo.meitupic.framework.promotion;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class DrawableTextTarget<Z> extends ViewTarget<TextView, Z> implements Transition.ViewAdapter {

    /**
     * Set only by updateAnimatable; it is reset to null whenever a null or non-animatable resource
     * is applied.
     */
    @Nullable
    private Animatable animatable;

    public DrawableTextTarget(TextView view) {
        super(view);
    }

    /**
     * The animatable is updated before the subclass sees the resource, so a subclass that triggers
     * onStart already finds the new animation recorded.
     */
    private void applyResource(@Nullable Z resource) {
        updateAnimatable(resource);
        onResource(resource);
    }

    private void updateAnimatable(@Nullable Z resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            animatable.start();
        } else {
            animatable = null;
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeHolder) {
        super.onLoadStarted(placeHolder);
        // Passing null drops any previous animation reference before the placeholder replaces the
        // left drawable.
        applyResource(null);
        setDrawable(placeHolder);
    }

    public abstract void onResource(@Nullable Z resource);

    @Override
    public void onResourceReady(Z resource, @Nullable Transition<? super Z> transition) {
        // When a transition exists and returns true, it has displayed the resource itself. In that
        // case only the animatable is tracked and the subclass's onResource is skipped. Otherwise,
        // including with no transition, the resource is applied directly.
        if (transition == null || !transition.transition(resource, this)) {
            applyResource(resource);
        } else {
            updateAnimatable(resource);
        }
    }

    @Nullable
    @Override
    public Drawable getCurrentDrawable() {
        // Index 0 of getCompoundDrawables is the left drawable, the same slot setDrawable writes,
        // so transitions read back what this target set.
        return view.getCompoundDrawables()[0];
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        applyResource(null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        applyResource(null);
        setDrawable(placeholder);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        // Writes all four slots at once, so any top, right or bottom compound drawable is cleared.
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * onStart and onStop start and stop the current animatable, if there is one; they have no effect on
     * static images.
     */
    @Override
    public void onStart() {
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }
}
