/*
 * Forwards the camera library's security callbacks to the owning CameraSettings, whose
 * showPermissionTip lists the programs that may hold the camera in a dialog, or shows a plain
 * toast when the list is null or empty.
 */
package com.renvozo.app.meitucamera;

import android.support.annotation.NonNull;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

/**
 * Both callbacks show the same permission tip; a cleared list passes null programs.
 */
class CameraSecurityListener extends MTCamera.SecurityListener {
    final CameraSettings owner;

    CameraSecurityListener(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    protected void onSecurityProgramsChanged(@NonNull List<MTCamera.SecurityProgram> programs) {
        this.owner.showPermissionTip(programs, CameraResources.StringIds.meitu_camera__selfie_set_permission_tip1_2);
    }

    @Override
    protected void onStart() {
        this.owner.showPermissionTip(null, CameraResources.StringIds.meitu_camera__selfie_set_permission_tip1_2);
    }
}
