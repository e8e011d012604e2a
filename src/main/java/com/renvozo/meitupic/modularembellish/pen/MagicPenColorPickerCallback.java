/*
 * Relays the color picker's events to the magic pen activity: a chosen color goes to the
 * activity's static setPenColor, and showing or hiding the picker toggles the snap view.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.meitupic.modularembellish.pen.color.SnapPenColorController;

/**
 * Keeps the color snap view and the color picker from showing together: the snap view is hidden
 * while the picker is open and restored when it closes.
 */
class MagicPenColorPickerCallback
  implements SnapPenColorController.ColorPickerCallback
{
  /**
   * The activity that receives each color and visibility change.
   */
  final IMGMagicPenActivity activity;
  
  MagicPenColorPickerCallback(IMGMagicPenActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onColorChanged(int color)
  {
    // Passes the activity in explicitly, because setPenColor is a static member of the activity.
    IMGMagicPenActivity.setPenColor(this.activity, color);
  }
  
  @Override
  public void onHide()
  {
    this.activity.setSnapVisible(true);
  }
  
  @Override
  public void onShow()
  {
    this.activity.setSnapVisible(false);
  }
}
