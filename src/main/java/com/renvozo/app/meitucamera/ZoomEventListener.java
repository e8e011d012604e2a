/*
 * Extends the camera library's zoom listener so that each level change, once the superclass has
 * handled it, is wrapped in a ValueHolderEvent and posted to the app-wide default EventBus.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.event.ValueHolderEvent;
import com.renvozo.library.camera.MTCamera;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts every zoom level change on the default EventBus after the base handling.
 */
class ZoomEventListener extends MTCamera.ZoomListener {
    final CameraSettings owner;

    ZoomEventListener(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    protected void onZoomLevelChanged(int level) {
        super.onZoomLevelChanged(level);
        EventBus.getDefault().post(new ValueHolderEvent(level));
    }
}
