package com.renvozo.meitupic.modularbeautify;

/**
 * Lays the activity's image view out again for a new bitmap when it is posted.
 */
final class ZoomEyesAccess5500Runnable implements Runnable {
   private final ZoomEyesActivity activity;

   private ZoomEyesAccess5500Runnable(ZoomEyesActivity activity) {
      this.activity = activity;
   }

   public static Runnable create(ZoomEyesActivity activity) {
      return new ZoomEyesAccess5500Runnable(activity);
   }

   @Override
   public void run() {
      activity.magnifierView.onSizeChanged(activity.magnifierView.getWidth(), activity.magnifierView.getHeight(), 0, 0);
      activity.magnifierView.invalidate();
   }
}
