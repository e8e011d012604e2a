package com.renvozo.app.meitucamera;

import com.renvozo.library.camera.component.ZoomController;
import com.renvozo.meitupic.camera.settings.CameraPreferences;

/**
 * Persists each zoom level so it can be restored; zoom start hides the zoom hint if the activity
 * exists.
 */
class CameraSettings$4 implements ZoomController.ZoomListener {
    final CameraSettings owner;

    CameraSettings$4(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    public void onZoomStart() {
        if (CameraSettings.getCameraActivity(this.owner) != null) {
            CameraSettings.getCameraActivity(this.owner).hideZoomHint();
        }
    }

    @Override
    public void onZoomEnd() {
    }

    @Override
    public void onZoomLevelChanged(int level) {
        CameraPreferences.zoomValue.set(Integer.valueOf(level));
    }
}
