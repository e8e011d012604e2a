package com.renvozo.meitupic.modularbeautify;

/**
 * Puts the activity's intensity seek bar back to 0 when it is posted.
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
      this.activity.intensitySeekBar.setProgress(0);
   }
}
