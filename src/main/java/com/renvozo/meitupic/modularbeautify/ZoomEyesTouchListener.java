/*
 * Shared, stateless listener with no action check: every event it receives, whether down, move or
 * up, triggers the view's click handling and is consumed.
 */
package com.renvozo.meitupic.modularbeautify;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class ZoomEyesTouchListener implements OnTouchListener {
   private static final ZoomEyesTouchListener INSTANCE = new ZoomEyesTouchListener();

   private ZoomEyesTouchListener() {
   }

   public static OnTouchListener getInstance() {
      return INSTANCE;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      view.performClick();
      return true;
   }
}
