package com.renvozo.meitupic.modularbeautify;

/**
 * Runs the activity's access$5500 handler when it is posted.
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
      ZoomEyesActivity.access$5500(this.activity);
   }
}
