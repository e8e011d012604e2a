/*
 * Runs updateContrastButton on the ActivityRemold given to create, so that update can be handed
 * anywhere a Runnable is accepted.
 */
package com.renvozo.meitupic.modularbeautify.remold;

final class UpdateRunnable
  implements Runnable
{
  private final ActivityRemold activity;
  
  private UpdateRunnable(ActivityRemold activity)
  {
    this.activity = activity;
  }
  
  public static Runnable create(ActivityRemold activity)
  {
    return new UpdateRunnable(activity);
  }
  
  public void run()
  {
    this.activity.updateContrastButton();
  }
}
