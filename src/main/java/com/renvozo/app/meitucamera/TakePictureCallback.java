/*
 * Receives the results of a shutter capture and turns them into a launch of the post-process
 * screen. On failure it shows a failure toast and clears the owner's takingPicture flag. On
 * success it shows the preview mask on the UI thread and lets the owner's picture handler process
 * the result. Only when that handler returns true does it notify the capture helper, build a
 * PostProcessIntentExtra from session, rotation-detector and activity state, and start
 * ActivityPicturePostProcess. The flag is cleared on every exit from onPictureTaken.
 */
package com.renvozo.app.meitucamera;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraSession;

class TakePictureCallback extends MTCamera.CaptureListener {
    final CameraSettings owner;

    TakePictureCallback(CameraSettings owner) {
        this.owner = owner;
    }

    /** The camera reports a failed capture to its capture listener as onCameraSwitched. */
    @Override
    protected void onCameraSwitched(@NonNull MTCamera camera, @Nullable MTCamera.CameraParams cameraParams) {
        onCaptureError(null);
    }

    /** The shot failed (a preview frame capture reports its failure here too). */
    void onCaptureError(@Nullable MTCamera.CameraError error) {
        // The error argument is never read, so null is accepted; the toast is shown first, then
        // the flag is cleared.
        ToastUtil.show(CameraResources.StringIds.meitu_camera__selfie_take_picture_fail);
        this.owner.takingPicture = false;
    }

    @Override
    protected void onPictureTaken(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams cameraParams, @NonNull MTCamera.PictureResult result) {
        if (CameraSettings.getCameraActivity(this.owner) != null) {
            CameraSettings.getCameraActivity(this.owner).runOnUiThread(new Runnable() {
                public void run() {
                    TakePictureCallback.this.owner.showPreviewMaskView();
                }
            });
        }
        try {
            // A missing handler or a false result from takePicture skips post-processing entirely;
            // only the flag reset runs, with no error toast.
            if (CameraSettings.getPictureHandler(this.owner) != null && CameraSettings.getPictureHandler(this.owner).takePicture(camera, cameraParams, result)) {
                if (CameraSettings.getCameraActivity(this.owner) != null) {
                    if (CameraSettings.getCaptureHelper(this.owner) != null) {
                        // The helper, if present, is told post-processing is starting before the
                        // intent extra is built.
                        CameraSettings.getCaptureHelper(this.owner).onPostStarted();
                    }
                    PostProcessIntentExtra intentExtra = new PostProcessIntentExtra();
                    // Capture type 2 marks a shutter capture, as opposed to 3 for a preview frame.
                    intentExtra.captureType = 2;
                    // Here ratio carries the picture's ratio that the picture handler recorded in
                    // the session, unlike the preview path.
                    intentExtra.ratio = CameraSession.getInstance().aspectRatio.value;
                    // Rotation comes from the owner's rotation detector, not from a value passed
                    // in with the result.
                    intentExtra.rotation = CameraSettings.getRotationDetector(this.owner).getRotation();
                    intentExtra.fromPreview = false;
                    // A missing camera extra is replaced with a fresh CameraIntentExtra.create(),
                    // so the post-process screen always receives one.
                    intentExtra.cameraIntentExtra = CameraSettings.getCameraActivity(this.owner).getCameraExtra() != null ? CameraSettings.getCameraActivity(this.owner).getCameraExtra() : CameraIntentExtra.create();
                    ActivityCamera activity = (ActivityCamera) this.owner.getActivity();
                    // These early returns still run finally, clearing the flag without launching
                    // anything.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // isDestroyed needs API 17 or higher.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                        return;
                    }
                    boolean beautyEnabled = activity.isBeautyEnabled();
                    boolean stickerEnabled = activity.isStickerEnabled();
                    boolean filterEnabled = activity.isFilterEnabled();
                    boolean previewNeeded = activity.isPreviewNeeded();
                    // Any one of the four flags turns effects on; previewNeeded also sets preview
                    // mode 2.
                    intentExtra.effectEnabled = beautyEnabled || stickerEnabled || filterEnabled || previewNeeded;
                    intentExtra.previewNeeded = previewNeeded;
                    if (previewNeeded) {
                        intentExtra.previewMode = 2;
                    }
                    intentExtra.hasWatermark = activity.hasWatermark();
                    intentExtra.enableFilter = activity.isEnableFilter();
                    // the cloud filter's camera hands the shot on to the cloud filter
                    if (activity.isAlbumMode()) {
                        intentExtra.entryType = 2;
                    }
                    FragmentActivity activity2 = this.owner.getActivity();
                    int requestCode;
                    // Request code 101 marks a watermarked session and 102 one without.
                    if (CameraSettings.getCameraActivity(this.owner).hasWatermark()) {
                        requestCode = 101;
                    } else {
                        requestCode = 102;
                    }
                    ActivityPicturePostProcess.start(activity2, intentExtra, requestCode, CameraSettings.getCameraActivity(this.owner).getPostProcessSource(), CameraSettings.getCameraActivity(this.owner).getPostProcessTarget());
                }
            }
        } catch (Exception e) {
            // Exceptions from the handler or the launch are printed and not rethrown, so the
            // camera callback never sees them.
            e.printStackTrace();
        } finally {
            this.owner.takingPicture = false;
        }
    }
}
