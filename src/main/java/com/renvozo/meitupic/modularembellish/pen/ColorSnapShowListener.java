package com.renvozo.meitupic.modularembellish.pen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ColorSnapShowListener
  extends AnimatorListenerAdapter
{
  final IMGMagicPenActivity activity;
  
  ColorSnapShowListener(IMGMagicPenActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * 0 is View.VISIBLE, set at the start so the snap view can be seen for the whole entry
   * animation.
   */
  @Override
  public void onAnimationStart(Animator animator)
  {
    IMGMagicPenActivity.getColorSnapView(this.activity).setVisibility(0);
  }
}
