/*
 * Shares one stateless instance as a dialog key listener that swallows Back, so a dialog using it
 * cannot be closed with that key, while other keys get default handling.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener
  implements DialogInterface.OnKeyListener
{
  private static final BackKeyListener INSTANCE = new BackKeyListener();
  
  private BackKeyListener() {}
  
  public static DialogInterface.OnKeyListener getInstance()
  {
    return INSTANCE;
  }
  
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Returning true consumes Back and every other key passes through.
    return keyCode == KeyEvent.KEYCODE_BACK;
  }
}
