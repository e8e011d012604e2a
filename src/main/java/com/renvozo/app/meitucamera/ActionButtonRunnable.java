/*
 * Wraps a CameraActionButton in a Runnable whose run calls that button's onButtonClick, so the
 * click can be queued or scheduled as a task.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.widget.CameraActionButton;

final class ActionButtonRunnable implements Runnable {
    private final CameraActionButton button;

    private ActionButtonRunnable(CameraActionButton button) {
        this.button = button;
    }

    public static Runnable create(CameraActionButton button) {
        return new ActionButtonRunnable(button);
    }

    @Override
    public void run() {
        this.button.onButtonClick();
    }
}
