/*
 * Forwards every preview timestamp, as received, to the static CameraSettings.onTimestamp together
 * with the owner it was created with; create is the only way to build one.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

final class TimeUpdateListener implements MTCameraPreviewManager.TimestampListener {
    private final CameraSettings owner;

    private TimeUpdateListener(CameraSettings owner) {
        this.owner = owner;
    }

    public static MTCameraPreviewManager.TimestampListener create(CameraSettings owner) {
        return new TimeUpdateListener(owner);
    }

    @Override
    public void onTimestamp(long timestamp) {
        CameraSettings.onTimestamp(this.owner, timestamp);
    }
}
