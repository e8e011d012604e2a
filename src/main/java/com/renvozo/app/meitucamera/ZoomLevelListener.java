/*
 * Implements the zoom component's listener: zoom start hides the activity's zoom hint, zoom end
 * does nothing, and every level change is stored in the shared settings' zoomValue.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.library.camera.component.ZoomComponent;

/**
 * Persists each zoom level so it can be restored; zoom start hides the zoom hint if the activity
 * exists.
 */
class ZoomLevelListener implements ZoomComponent.ZoomListener {
    final CameraSettings owner;

    ZoomLevelListener(CameraSettings owner) {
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
        // The name is fully qualified because this package has its own CameraSettings, the owner
        // type here.
        com.renvozo.meitupic.camera.settings.CameraSettings.zoomValue.setValue(Integer.valueOf(level));
    }
}
