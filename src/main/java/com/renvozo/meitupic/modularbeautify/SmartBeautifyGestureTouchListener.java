/*
 * Sends every touch on the view to SmartBeautifyActivity.onOverlapTouch together with a
 * GestureDetector fixed at creation, so the activity handles both gesture detection and the raw
 * event.
 */
package com.renvozo.meitupic.modularbeautify;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class SmartBeautifyGestureTouchListener implements OnTouchListener {
  private final SmartBeautifyActivity activity;
  private final GestureDetector gestureDetector;

  private SmartBeautifyGestureTouchListener(SmartBeautifyActivity activity, GestureDetector detector) {
      this.activity = activity;
      this.gestureDetector = detector;
  }

  public static OnTouchListener create(SmartBeautifyActivity activity, GestureDetector detector) {
      return new SmartBeautifyGestureTouchListener(activity, detector);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
      // The activity's boolean is returned unchanged, so it decides whether this view consumes the
      // event.
      return this.activity.onOverlapTouch(this.gestureDetector, view, event);
  }
}
