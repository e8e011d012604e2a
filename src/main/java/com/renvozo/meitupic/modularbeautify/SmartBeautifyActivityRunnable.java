package com.renvozo.meitupic.modularbeautify;

/**
 * Runs the activity's access$4200 handler when it is posted.
 */
final class SmartBeautifyActivityRunnable implements Runnable {
  private final SmartBeautifyActivity activity;

  private SmartBeautifyActivityRunnable(SmartBeautifyActivity activity) {
      this.activity = activity;
  }

  public static Runnable create(SmartBeautifyActivity activity) {
      return new SmartBeautifyActivityRunnable(activity);
  }

  @Override
  public void run() {
      SmartBeautifyActivity.access$4200(this.activity);
  }
}
