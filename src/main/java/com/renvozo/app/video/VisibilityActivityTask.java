/*
 * Captures an activity and an int visibility, and on run forwards both to the (activity, int)
 * overload of VideoConfirmActivity.a; ConfirmStateTask and ToggleListener use other overloads.
 */
package com.renvozo.app.video;

final class VisibilityActivityTask implements Runnable {
    private final VideoConfirmActivity activity;
    private final int visibility;

    private VisibilityActivityTask(VideoConfirmActivity activity, int visibility) {
        this.activity = activity;
        this.visibility = visibility;
    }

    public static Runnable create(VideoConfirmActivity activity, int visibility) {
        return new VisibilityActivityTask(activity, visibility);
    }

    @Override
    public void run() {
        VideoConfirmActivity.a(this.activity, this.visibility);
    }
}
