/*
 * Animator listener for the color snap button's fade-out. It reaches the button through
 * IMGMagicPenActivity's static getColorSnapView.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ColorSnapHideListener
  extends AnimatorListenerAdapter
{
  final IMGMagicPenActivity activity;
  
  ColorSnapHideListener(IMGMagicPenActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * View.INVISIBLE is set only at the end so the exit animation plays out first; the view still
   * keeps its layout space.
   */
  @Override
  public void onAnimationEnd(Animator animator)
  {
    IMGMagicPenActivity.getColorSnapView(this.activity).setVisibility(View.INVISIBLE);
  }
}
