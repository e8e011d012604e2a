package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Forwards each touch to the activity's contrast button handler and returns its result.
 */
final class HeightenTouchListener implements OnTouchListener {
  private final ActivityHeighten activity;

  private HeightenTouchListener(ActivityHeighten activity) {
      this.activity = activity;
  }

  public static OnTouchListener create(ActivityHeighten activity) {
      return new HeightenTouchListener(activity);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
      return this.activity.onContrastTouch(view, event);
  }
}
