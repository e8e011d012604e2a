package com.renvozo.meitupic.modularbeautify;

/**
 * Runs the activity's access$5400 handler when it is posted.
 */
final class SlimFaceActivityRunnable implements Runnable {
  private final SlimFaceActivity activity;

  private SlimFaceActivityRunnable(SlimFaceActivity activity) {
      this.activity = activity;
  }

  public static Runnable create(SlimFaceActivity activity) {
      return new SlimFaceActivityRunnable(activity);
  }

  @Override
  public void run() {
      SlimFaceActivity.access$5400(this.activity);
  }
}
