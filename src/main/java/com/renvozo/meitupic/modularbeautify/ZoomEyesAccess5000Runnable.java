package com.renvozo.meitupic.modularbeautify;

/**
 * Runs the activity's access$5000 handler when it is posted.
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
      ZoomEyesActivity.access$5000(this.activity);
  }
}
