package com.renvozo.meitupic.modularbeautify;

/**
 * Lays the activity's image view out again for a new bitmap when it is posted.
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
      activity.brightEyesView.onSizeChanged(activity.brightEyesView.getWidth(), activity.brightEyesView.getHeight(), 0, 0);
      activity.brightEyesView.invalidate();
   }
}
