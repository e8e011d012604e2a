/*
 * Turns camera gestures into app actions: every touch is announced on the default EventBus, a
 * fling may start a capture or switch mode, and a scroll may feed swipe detection. The owner's
 * touchReleased flag links these calls. A touch that starts while the activity blocks touches
 * clears it, and onTouchUp sets it again, so a fling is acted on only within a gesture that did
 * not start blocked.
 */
package com.renvozo.app.meitucamera;

import android.view.MotionEvent;

import com.renvozo.app.meitucamera.event.CameraTouchEvent;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.uxkit.util.click.ClickChecker;

import org.greenrobot.eventbus.EventBus;

class TouchGestureListener extends MTCamera.GestureListener {
    final CameraSettings owner;

    TouchGestureListener(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        EventBus.getDefault().post(new CameraTouchEvent());
        if (CameraSettings.getCameraActivity(this.owner) != null && CameraSettings.getCameraActivity(this.owner).isTouchBlocked()) {
            CameraSettings.setTouchReleased(this.owner, false);
        }
        return super.onTouch(event);
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent) {
        // Every condition must hold, including at least 500 ms since the last quick click as
        // ClickChecker judges it, before a fling does anything.
        if (com.renvozo.meitupic.camera.settings.CameraSettings.autoTouchToPhotograph.getBooleanValue() && !CameraSettings.isCaptureLocked(this.owner)
                && CameraSettings.getCameraActivity(this.owner) != null
                && CameraSettings.getCameraActivity(this.owner).isAutoTouchEnabled()
                && !CameraSettings.getCameraActivity(this.owner).isTouchBlocked()
                && CameraSettings.isTouchReleased(this.owner) && this.owner.isCameraReady()
                && !ClickChecker.isFastClick(500)) {
            // Shutter mode zero starts recording and mode one switches to the activity's pending
            // mode; in any other mode the fling does nothing.
            if (((ActivityCamera) this.owner.getActivity()).getShutterController().isModeZero()) {
                this.owner.startRecording();
            } else if (((ActivityCamera) this.owner.getActivity()).getShutterController().isModeOne()) {
                this.owner.switchMode(CameraSettings.getCameraActivity(this.owner).getPendingMode());
            }
        }
        // Returning false leaves the fling unconsumed, whatever happened above.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // Swipes are detected only in mode 0, with no preview needed, and while the top menu is
        // absent or hidden.
        if (!(CameraSettings.getCameraActivity(this.owner) == null || CameraSettings.getCameraActivity(this.owner).getCurrentMode() != 0 || CameraSettings.getCameraActivity(this.owner).isPreviewNeeded() || (CameraSettings.getTopMenu(this.owner) != null && CameraSettings.getTopMenu(this.owner).isMenuVisible()))) {
            CameraSettings.getSwipeHandler(this.owner).detectSwipe(downEvent, moveEvent);
        }
        return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        CameraSettings.setTouchReleased(this.owner, true);
        super.onTouchUp(event);
    }
}
