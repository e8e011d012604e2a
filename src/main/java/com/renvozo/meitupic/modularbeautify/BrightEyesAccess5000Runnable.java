package com.renvozo.meitupic.modularbeautify;

/**
 * Runs the activity's access$5000 handler when it is posted.
 */
final class BrightEyesAccess5000Runnable implements Runnable {
   private final BrightEyesActivity activity;

   private BrightEyesAccess5000Runnable(BrightEyesActivity activity) {
      this.activity = activity;
   }

   public static Runnable create(BrightEyesActivity activity) {
      return new BrightEyesAccess5000Runnable(activity);
   }

   @Override
   public void run() {
      BrightEyesActivity.access$5000(this.activity);
   }
}
