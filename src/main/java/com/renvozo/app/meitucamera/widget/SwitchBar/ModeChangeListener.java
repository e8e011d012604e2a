/*
 * Callbacks fired when the camera moves into or out of the pick mode.
 */
package com.renvozo.app.meitucamera.widget.SwitchBar;

public interface ModeChangeListener {
    void onModeChangedAnimated(boolean toPick, boolean byClick);

    void onModeChanged(boolean toPick);
}
