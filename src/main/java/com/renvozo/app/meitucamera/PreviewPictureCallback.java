/*
 * Handles a capture taken from a preview frame. It shows the owner's preview mask on the UI thread
 * and passes the bitmap to the capture helper. When the bitmap is valid and the activity is still
 * alive, it starts the picture post-process screen with a PostProcessIntentExtra describing the
 * shot, built from the owner's camera activity and the hosting ActivityCamera. The owner's
 * takingPicture flag is cleared at the end whatever happens, including early returns and caught
 * exceptions.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraSession;

class PreviewPictureCallback extends MTCameraPreviewManager.CaptureCallback {
    final CameraSettings owner;

    PreviewPictureCallback(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreviewBitmap(final Bitmap previewBitmap, final int curRotation) {
        if (CameraSettings.getCameraActivity(this.owner) != null) {
            // The mask is shown asynchronously; this callback goes on without waiting for it.
            CameraSettings.getCameraActivity(this.owner).runOnUiThread(new Runnable() {
                public void run() {
                    PreviewPictureCallback.this.owner.showPreviewMaskView();
                }
            });
        }
        try {
            if (CameraSettings.getCaptureHelper(this.owner) != null) {
                // The helper receives a task that reports a capture error through the owner's
                // capture listener.
                CameraSettings.getCaptureHelper(this.owner).handleBitmap(previewBitmap, new Runnable() {
                    public void run() {
                        PreviewPictureCallback.this.owner.captureListener.onCaptureError(null);
                    }
                });
            }
            if (CameraSettings.getCameraActivity(this.owner) != null && BitmapUtil.isBitmapValid(previewBitmap)) {
                PostProcessIntentExtra intentExtra = new PostProcessIntentExtra();
                // Capture type 3 marks a preview-frame capture; the shutter path uses 2.
                intentExtra.captureType = 3;
                if (BitmapUtil.isBitmapValid(previewBitmap)) {
                    // Here ratio is height over width, e.g. a 1080 x 1920 bitmap gives 1.7777778.
                    intentExtra.ratio = ((float) previewBitmap.getHeight()) / ((float) previewBitmap.getWidth());
                }
                // Rotation is turned back by 90 degrees within 0 to 359: curRotation 0 gives 270,
                // and 90 gives 0.
                intentExtra.rotation = (curRotation + 360 - 90) % 360;
                // The session orientation is turned back another 90 degrees, e.g. curRotation 90
                // gives rotation 0 and orientation 270.
                CameraSession.getInstance().orientation.value = (intentExtra.rotation + 360 - 90) % 360;
                intentExtra.fromPreview = true;
                intentExtra.cameraIntentExtra = CameraSettings.getCameraActivity(this.owner).getCameraExtra();
                ActivityCamera activity = (ActivityCamera) this.owner.getActivity();
                // Returning here still runs the finally block, so the flag is reset without
                // launching post-processing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // isDestroyed exists only from API 17, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                    return;
                }
                boolean beautyEnabled = activity.isBeautyEnabled();
                boolean stickerEnabled = activity.isStickerEnabled();
                boolean filterEnabled = activity.isFilterEnabled();
                boolean previewNeeded = activity.isPreviewNeeded();
                // Effects count as enabled when any one of beauty, sticker, filter or preview is
                // on; previewNeeded also sets preview mode 2.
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
                // Request code 101 marks a watermarked session and 102 one without; the owner's
                // camera activity decides, not the cast activity above.
                if (CameraSettings.getCameraActivity(this.owner).hasWatermark()) {
                    requestCode = 101;
                } else {
                    requestCode = 102;
                }
                ActivityPicturePostProcess.start(activity2, intentExtra, requestCode, CameraSettings.getCameraActivity(this.owner).getPostProcessSource(), CameraSettings.getCameraActivity(this.owner).getPostProcessTarget());
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the flag reset below always follows.
            e.printStackTrace();
        } finally {
            this.owner.takingPicture = false;
        }
    }
}
