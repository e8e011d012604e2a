/*
 * Binds one ActivitySkinColorAdjust and one GestureDetector and sends every touch on the view to
 * the activity's onImageTouch, so gesture detection and other touch handling stay inside the
 * activity.
 */
package com.renvozo.meitupic.modularbeautify;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class SkinColorAdjustGestureTouchListener implements OnTouchListener {
   private final ActivitySkinColorAdjust activity;
   private final GestureDetector gestureDetector;

   private SkinColorAdjustGestureTouchListener(ActivitySkinColorAdjust activity, GestureDetector detector) {
      this.activity = activity;
      this.gestureDetector = detector;
   }

   public static OnTouchListener create(ActivitySkinColorAdjust activity, GestureDetector detector) {
      return new SkinColorAdjustGestureTouchListener(activity, detector);
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // The activity's return value is passed back as is, so it decides whether the view consumes
      // the event.
      return this.activity.onImageTouch(this.gestureDetector, view, event);
   }
}
