/*
 * Passes every touch event to onSurfaceTouch on the ActivityRemold given to create and returns its
 * result, so the activity decides whether the event is consumed.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.view.MotionEvent;
import android.view.View;

final class RemoldPreviewTouchListener
  implements View.OnTouchListener
{
  private final ActivityRemold activity;
  
  private RemoldPreviewTouchListener(ActivityRemold activity)
  {
    this.activity = activity;
  }
  
  public static View.OnTouchListener create(ActivityRemold activity)
  {
    return new RemoldPreviewTouchListener(activity);
  }
  
  public boolean onTouch(View view, MotionEvent event)
  {
    return this.activity.onSurfaceTouch(view, event);
  }
}
