/*
 * Fades a drawable into an image view by putting it over a fully transparent layer in a transition
 * drawable and starting the cross-fade at once.
 */
package com.renvozo.app.video.editor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Shows a drawable in an image view by fading it in over a transparent start.
 */
public class ViewFadeUtil {
    /**
     * The view's old image is swapped out at once and is not faded out. Only the new drawable
     * fades in: with durationMs 300 it goes from invisible to fully shown over 300 ms.
     */
    public static void fadeInDrawable(ImageView imageView, Drawable drawable, int durationMs) {
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT), drawable});
        imageView.setImageDrawable(transition);
        transition.startTransition(durationMs);
    }
}
