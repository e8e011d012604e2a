/*
 * Stand-in for the camera component of the SLAM (plane tracking) SDK (not in the first commit,
 * served by no registry). It tracks nothing, so its listener is never called.
 */
package com.renvozo.library.camera.component.slamdetector;

import com.renvozo.library.camera.MTCameraComponent;

public class MTSlamDetector extends MTCameraComponent {

    public interface OnSlamDetectListener {
    }

    public void setOnSlamDetectListener(OnSlamDetectListener listener) {
    }
}
