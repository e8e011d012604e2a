/*
 * Carries a mode and an enabled flag as an event payload; only the flag has a getter.
 */
package com.renvozo.app.meitucamera.event;

public class ModeEvent {
    private int mode;
    private boolean enabled;

    public ModeEvent(int mode, boolean enabled) {

        this.mode = mode;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
