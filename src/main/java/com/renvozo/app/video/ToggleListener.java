/*
 * Adapts ToggleCallback to the activity: each onToggle call forwards the enabled flag, along with
 * the captured activity, to VideoConfirmActivity.a.
 */
package com.renvozo.app.video;

import com.renvozo.mtcommunity.ToggleCallback;

final class ToggleListener implements ToggleCallback {
    private final VideoConfirmActivity activity;

    private ToggleListener(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * Returned as ToggleCallback, so callers see only the interface.
     */
    public static ToggleCallback create(VideoConfirmActivity activity) {
        return new ToggleListener(activity);
    }

    public void onToggle(boolean enabled) {
        VideoConfirmActivity.a(this.activity, enabled);
    }
}
