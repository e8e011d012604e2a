/*
 * Stand-in for the camera component of the human action detection SDK (not in the first commit,
 * served by no registry). It detects nothing, so its listener is never called.
 */
package com.renvozo.library.camera.component.humanactiondetector;

import com.renvozo.library.camera.MTCameraComponent;

public class MTHumanActionDetector extends MTCameraComponent {

    public interface OnHumanActionDetectListener {
    }

    public void setHumanActionDetectorListener(OnHumanActionDetectListener listener) {
    }
}
