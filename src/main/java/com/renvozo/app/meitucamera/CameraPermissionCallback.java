/*
 * Routes the result of a runtime permission request back into ActivityCamera and decides whether a
 * rationale is shown. Both outcomes call ActivityCamera.onPermissionResult with the stored
 * activity, and the rationale test reads ActivityCamera's camera controller, so the activity must
 * be valid before any callback fires.
 */
package com.renvozo.app.meitucamera;

import android.support.annotation.NonNull;

import com.renvozo.library.uxkit.context.PermissionCallbackAdapter;

class CameraPermissionCallback extends PermissionCallbackAdapter {
    /**
     * Every callback hands this to ActivityCamera's static helpers; it is set once in the
     * constructor and never replaced.
     */
    final ActivityCamera activity;

    CameraPermissionCallback(ActivityCamera camera) {
        this.activity = camera;
    }

    @Override
    public void onPermissionsGranted(@NonNull String[] permissions) {
        // Grant and denial both go to the same handler, so it has to check which permissions it
        // actually holds.
        ActivityCamera.onPermissionResult(this.activity);
    }

    @Override
    public void onPermissionsDenied(@NonNull String[] permissions) {
        ActivityCamera.onPermissionResult(this.activity);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String[] permissions) {
        // Only a lone RECORD_AUDIO request with a live camera controller skips the rationale. Any
        // other request, or a missing controller, shows it.
        return permissions.length == 1 && permissions[0].equals("android.permission.RECORD_AUDIO") && ActivityCamera.getCameraController(this.activity) != null ? false : true;
    }
}
