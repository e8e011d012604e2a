/*
 * Overrides only the default facing: the back camera when the device has one, and null otherwise,
 * even when a front camera exists.
 */
package com.renvozo.library.account.camera.capture2;

import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;

/**
 * Camera choices for photographing a card: the back camera.
 */
public class CaptureConfig extends MTCamera.CameraConfig {

    @Nullable
    @Override
    protected MTCamera.Facing configDefaultFacing(boolean hasFrontCamera, boolean hasBackCamera) {
        return hasBackCamera ? MTCamera.Facing.BACK : null;
    }
}
