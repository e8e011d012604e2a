package com.renvozo.meitupic.modularbeautify;

/**
 * Puts the activity's intensity seek bar back to 0 when it is posted.
 */
final class ZoomEyesAccess5000Runnable implements Runnable {
  private final ZoomEyesActivity activity;

  private ZoomEyesAccess5000Runnable(ZoomEyesActivity activity) {
      this.activity = activity;
  }

  public static Runnable create(ZoomEyesActivity activity) {
      return new ZoomEyesAccess5000Runnable(activity);
  }

  @Override
  public void run() {
      this.activity.intensitySeekBar.setProgress(0);
  }
}
