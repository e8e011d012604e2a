/*
 * Routes each touch on a view to ActivityHeighten.onPreviewTouch together with one GestureDetector
 * captured at creation, so the activity handles gesture recognition and plain touches in one
 * place.
 */
package com.renvozo.meitupic.modularbeautify;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class HeightenGestureTouchListener implements OnTouchListener {
  private final ActivityHeighten activity;
  private final GestureDetector gestureDetector;

  private HeightenGestureTouchListener(ActivityHeighten activity, GestureDetector detector) {
      this.activity = activity;
      this.gestureDetector = detector;
  }

  public static OnTouchListener create(ActivityHeighten activity, GestureDetector detector) {
      return new HeightenGestureTouchListener(activity, detector);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
      // The activity's boolean goes back unchanged, so it alone decides whether the event is
      // consumed.
      return this.activity.onPreviewTouch(this.gestureDetector, view, event);
  }
}
