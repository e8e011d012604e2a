package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Forwards each touch to the activity's seek bar handler and returns its result.
 */
final class HeightenAltTouchListener implements OnTouchListener {
  private final ActivityHeighten mActivity;

  private HeightenAltTouchListener(ActivityHeighten activity) {
    mActivity = activity;
  }

  public static OnTouchListener create(ActivityHeighten activity) {
      return new HeightenAltTouchListener(activity);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
      return mActivity.onSeekBarTouch(v, event);
  }
}
