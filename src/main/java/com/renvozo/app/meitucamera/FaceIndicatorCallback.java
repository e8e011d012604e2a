/*
 * Runs for each face detection result and passes the face data to the camera activity's face
 * indicator. The flag sent with it is read from the settings' detection controller at that moment.
 * The callback reaches the activity through CameraSettings.getActivity(), so it does nothing while
 * the settings are not attached to an activity or the activity has no indicator.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Rect;
import android.support.annotation.Nullable;

import com.renvozo.app.meitucamera.controller.album.FaceIndicatorController;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.facedetect.FaceDetectionManager;

import java.util.List;

/**
 * Forwards each face detection result to the face indicator, tagged with whether detection is
 * currently running.
 */
class FaceIndicatorCallback implements FaceDetectionManager.FaceDetectionCallback {
    final CameraSettings owner;

    FaceIndicatorCallback(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    public void onFaceDetected(@Nullable FaceData faceData, @Nullable List<Rect> bitmapRects, byte[] yuvData, int width, int height, int displayOrientation, MTCamera.Facing facing) {
        // getActivity() may be null once the settings are detached, and this is checked before any
        // use.
        ActivityCamera activity = (ActivityCamera) this.owner.getActivity();
        if (activity != null) {
            FaceIndicatorController indicator = activity.getFaceIndicator();
            if (indicator != null) {
                // detecting ends up equal to detectEnabled; it is computed fresh for every frame,
                // so turning detection off takes effect on the next result.
                boolean detecting;
                // A missing detection controller counts as not detecting.
                boolean detectEnabled = CameraSettings.getDetectionController(this.owner) != null ? CameraSettings.getDetectionController(this.owner).isDetectEnabled() : false;
                if (detectEnabled) {
                    detecting = true;
                } else {
                    detecting = false;
                }
                // faceData may be null, for example when no face was found; it is passed through
                // unchanged together with the flag.
                indicator.updateFaceState(faceData, detecting);
            }
        }
    }

    @Override
    public boolean wantsFaceData() {
        // Always true, so detections arrive with face data.
        return true;
    }
}
