/*
 * Shows the fragment's loading bar when the attached animator starts. getLoadingBar is null before
 * onCreateView, so the animator must start only after the view is built.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the loading bar visible when the animation starts; the end of the animation does nothing.
 */
class LoadingBarAnimatorListener extends AnimatorListenerAdapter {
    final MaterialCenterFragment owner;

    LoadingBarAnimatorListener(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.getLoadingBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
