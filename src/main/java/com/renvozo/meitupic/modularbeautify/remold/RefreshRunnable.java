/*
 * Runs computeFaceRects on the ActivityRemold given to create, so that work can go wherever a
 * Runnable is accepted.
 */
package com.renvozo.meitupic.modularbeautify.remold;

final class RefreshRunnable
  implements Runnable
{
  private final ActivityRemold activity;
  
  private RefreshRunnable(ActivityRemold activity)
  {
    this.activity = activity;
  }
  
  public static Runnable create(ActivityRemold activity)
  {
    return new RefreshRunnable(activity);
  }
  
  public void run()
  {
    this.activity.computeFaceRects();
  }
}
