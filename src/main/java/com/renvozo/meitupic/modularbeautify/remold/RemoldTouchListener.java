/*
 * Passes every touch event to onContrastTouch on the ActivityRemold given to create and returns
 * its result, so the activity decides consumption.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.view.MotionEvent;
import android.view.View;

final class RemoldTouchListener
  implements View.OnTouchListener
{
  private final ActivityRemold activity;
  
  private RemoldTouchListener(ActivityRemold activity)
  {
    this.activity = activity;
  }
  
  public static View.OnTouchListener create(ActivityRemold activity)
  {
    return new RemoldTouchListener(activity);
  }
  
  public boolean onTouch(View view, MotionEvent event)
  {
    return this.activity.onContrastTouch(view, event);
  }
}
