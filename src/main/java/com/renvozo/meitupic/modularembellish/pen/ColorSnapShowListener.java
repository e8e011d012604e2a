/*
 * Animator listener for the color snap button's fade-in. It reaches the button through the
 * activity's static getColorSnapView.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ColorSnapShowListener
  extends AnimatorListenerAdapter
{
  final IMGMagicPenActivity activity;
  
  ColorSnapShowListener(IMGMagicPenActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The snap view is made visible at the start so it can be seen for the whole entry animation.
   */
  @Override
  public void onAnimationStart(Animator animator)
  {
    IMGMagicPenActivity.getColorSnapView(this.activity).setVisibility(View.VISIBLE);
  }
}
