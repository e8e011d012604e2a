/*
 * Captures one dialog when created and dismisses it only when run, so closing it can be deferred
 * to whatever later executes the runnable.
 */
package com.renvozo.meitupic.modularbeautify;

import com.renvozo.library.uxkit.widget.BaseDialog;

/**
 * Dismisses the held dialog of BrightEyesActivity when it is posted.
 */
final class BrightEyesDismissRunnable implements Runnable {
  private final BaseDialog activity6;

  private BrightEyesDismissRunnable(BaseDialog activity6) {
      this.activity6 = activity6;
  }

  public static Runnable create(BaseDialog activity6) {
      return new BrightEyesDismissRunnable(activity6);
  }

  @Override
  public void run() {
      this.activity6.dismiss();
  }
}
