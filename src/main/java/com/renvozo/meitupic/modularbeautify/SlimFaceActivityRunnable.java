package com.renvozo.meitupic.modularbeautify;

/**
 * Lays the activity's image view out again for a new bitmap when it is posted.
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
      activity.slimFaceView.onSizeChanged(activity.slimFaceView.getWidth(), activity.slimFaceView.getHeight(), 0, 0);
      activity.slimFaceView.invalidate();
  }
}
