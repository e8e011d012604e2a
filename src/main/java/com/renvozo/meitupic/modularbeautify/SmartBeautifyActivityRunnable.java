/*
 * Binds the save step to one activity instance, so it can be handed to anything that runs a
 * Runnable and runs later on whichever thread executes it.
 */
package com.renvozo.meitupic.modularbeautify;

/**
 * Saves the activity's processed image when it is posted.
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
      this.activity.saveProcessedImage();
  }
}
