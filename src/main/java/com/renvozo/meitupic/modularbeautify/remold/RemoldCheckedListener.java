/*
 * Forwards each radio-group change, with the group and the new checked id, to
 * onSubMenuCheckedChanged on the ActivityRemold given to create. It keeps no state beyond that
 * activity.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.widget.RadioGroup;

final class RemoldCheckedListener
  implements RadioGroup.OnCheckedChangeListener
{
  private final ActivityRemold activity;
  
  private RemoldCheckedListener(ActivityRemold activity)
  {
    this.activity = activity;
  }
  
  public static RadioGroup.OnCheckedChangeListener create(ActivityRemold activity)
  {
    return new RemoldCheckedListener(activity);
  }
  
  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    this.activity.onSubMenuCheckedChanged(group, checkedId);
  }
}
