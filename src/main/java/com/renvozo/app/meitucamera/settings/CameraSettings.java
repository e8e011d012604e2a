/*
 * Holds a camera enabled flag, true by default, and a focus mode string, auto focus by default,
 * with plain getters and setters.
 */
package com.renvozo.app.meitucamera.settings;

import android.hardware.Camera;

public class CameraSettings {

    private boolean enabled = true;

    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;

    public void setFocusMode(String mode) {
        focusMode = mode;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getFocusMode() {
        return this.focusMode;
    }
}
