/*
 * Turns MTCamera state callbacks into CameraEvent dispatches on CameraEventBus, and errors into a
 * CameraErrorEvent on the default EventBus. Along the way it updates the owner's stored params,
 * its open and taking-picture flags, its state watcher, preview controller and camera activity.
 * Opening the front camera switches the activity to the front UI, info-ready stores the params and
 * registers torch support, and start refreshes the preview controller from the stored params.
 */
package com.renvozo.app.meitucamera;

import android.support.annotation.NonNull;

import com.renvozo.app.meitucamera.event.CameraErrorEvent;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.app.meitucamera.event.CameraEventBus;
import com.renvozo.library.camera.MTCamera;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Relays camera lifecycle callbacks to the camera event bus, the preview controller and the state
 * watcher held by the owner.
 */
class CameraLifecycleListener extends MTCamera.StateListener {
    /**
     * The owner's shared state is reached through CameraSettings' static accessors, except
     * takingPicture, which is written directly.
     */
    final CameraSettings owner;

    CameraLifecycleListener(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams params) {
        // Only a front-facing open with an activity present changes the UI; a back-facing open
        // leaves it as it is.
        if (CameraSettings.getCameraActivity(this.owner) != null && params.getFacing().equals(MTCamera.Facing.FRONT)) {
            CameraSettings.getCameraActivity(this.owner).setFrontCameraUi(true);
        }
    }

    @Override
    public void onCameraInfoReady(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams newParams) {
        // Params are stored before AFTER_OPEN_CAMERA is dispatched, so listeners of that event can
        // read them from the owner.
        CameraSettings.setCameraParams(this.owner, newParams);
        CameraEventBus.getInstance().dispatchEvent(CameraEvent.AFTER_OPEN_CAMERA);
        // A null list skips torch registration.
        List<MTCamera.FlashMode> flashModes = newParams.getFlashModes();
        if (flashModes != null) {
            // Only the first TORCH entry matters; once found, the torch icon and flash choice are
            // registered and the scan stops.
            for (MTCamera.FlashMode mode : flashModes) {
                if (mode == MTCamera.FlashMode.TORCH) {
                    TopMenuFragment.flashIcons.put("torch", CameraResources.DrawableIds.meitu_camera__flash_torch);
                    com.renvozo.meitupic.camera.settings.CameraSettings.flashLight.addPossibleValue("torch", 3);
                    break;
                }
            }
        }
        // The state watcher runs from info-ready until close, where it is stopped again.
        CameraSettings.getCameraStateWatcher(this.owner).start();
    }

    @Override
    protected void onCameraClosed(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams params) {
        // The close event is dispatched before the watcher stops.
        CameraEventBus.getInstance().dispatchEvent(CameraEvent.AFTER_CLOSE_CAMERA);
        CameraSettings.getCameraStateWatcher(this.owner).stop();
    }

    @Override
    protected void onCameraStarted(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams params) {
        CameraEventBus.getInstance().dispatchEvent(CameraEvent.AFTER_START_PREVIEW);
        // Both the preview controller and stored params must exist; otherwise the front-camera
        // flag and refresh are skipped.
        if (!(CameraSettings.getPreviewController(this.owner) == null || CameraSettings.getCameraParams(this.owner) == null)) {
            // The facing comes from the params stored at info-ready, not from the params passed to
            // this call.
            CameraSettings.getPreviewController(this.owner).setFrontCameraOpen(CameraSettings.getCameraParams(this.owner).getFacing() == MTCamera.Facing.FRONT);
            CameraSettings.getPreviewController(this.owner).updatePreviewSize();
        }
    }

    @Override
    protected void onBeforeStopPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams params) {
        CameraEventBus.getInstance().dispatchEvent(CameraEvent.BEFORE_STOP_PREVIEW);
    }

    @Override
    protected void onCameraError(@NonNull MTCamera camera, @NonNull MTCamera.CameraError error) {
        // An error clears the open flag and the taking-picture flag so a later capture is not
        // blocked.
        CameraSettings.setCameraOpen(this.owner, false);
        this.owner.takingPicture = false;
        // Posted on the default EventBus, not on the camera event bus the other callbacks use.
        EventBus.getDefault().post(new CameraErrorEvent());
    }

    @Override
    protected void onAspectRatioChanged(@NonNull MTCamera.AspectRatio ratio) {
        // Only the event is sent; the new ratio itself is not passed on.
        CameraEventBus.getInstance().dispatchEvent(CameraEvent.AFTER_CHANGE_RATIO);
    }
}
