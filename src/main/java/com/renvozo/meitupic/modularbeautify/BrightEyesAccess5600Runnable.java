package com.renvozo.meitupic.modularbeautify;

/**
 * Runs the activity's access$5600 handler when it is posted.
 */
final class BrightEyesAccess5600Runnable implements Runnable {
   private final BrightEyesActivity activity;

   private BrightEyesAccess5600Runnable(BrightEyesActivity activity) {
      this.activity = activity;
   }

   public static Runnable create(BrightEyesActivity activity) {
      return new BrightEyesAccess5600Runnable(activity);
   }

   @Override
   public void run() {
      BrightEyesActivity.access$5600(this.activity);
   }
}
