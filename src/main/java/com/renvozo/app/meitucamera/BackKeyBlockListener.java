/*
 * Dialog key listener that consumes the back key so the dialog stays open; every other key returns
 * false and goes on to the dialog's default handling.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyBlockListener implements DialogInterface.OnKeyListener
{
    final FragmentMusicSelector selector;

    BackKeyBlockListener(FragmentMusicSelector selector)
    {
        this.selector = selector;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // The back key is consumed, so it does not dismiss the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
