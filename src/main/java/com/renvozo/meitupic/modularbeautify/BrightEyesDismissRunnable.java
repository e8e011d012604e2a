package com.renvozo.meitupic.modularbeautify;

/**
 * Runs access$2700 on the held BrightEyesActivity$6 instance when it is posted.
 */
final class BrightEyesDismissRunnable implements Runnable {
  private final BrightEyesActivity$6 activity6;

  private BrightEyesDismissRunnable(BrightEyesActivity$6 activity6) {
      this.activity6 = activity6;
  }

  public static Runnable create(BrightEyesActivity$6 activity6) {
      return new BrightEyesDismissRunnable(activity6);
  }

  @Override
  public void run() {
      BrightEyesActivity$6.access$2700(this.activity6);
  }
}
