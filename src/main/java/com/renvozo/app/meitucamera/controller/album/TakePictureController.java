/*
 * Records a captured photo into the shared CameraSession singleton so later steps can work on it.
 * takePicture goes ahead only after setPictureCallback has supplied a non-null controller. It then
 * clears the last picture, builds a new JPEG save path, and copies the raw bytes, rotation, mirror
 * flag and crop rectangle. It also derives the aspect ratio of the upright image, and on any
 * failure it logs, shows a toast and returns false.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.CameraSettings;
import com.renvozo.app.meitucamera.controller.BaseCameraController;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.framework.media.BitmapUtils;

public class TakePictureController extends BaseCameraController implements com.renvozo.app.meitucamera.controller.CameraEventListener {

    /**
     * Set to true at the start of takePicture's body and cleared in its finally block, so it reads
     * true only during that call.
     */
    private volatile boolean isCapturing = false;

    /**
     * Only its presence is checked here: while it is null, takePicture returns false without
     * touching the session.
     */
    private PreviewSizeController pictureCallback;

    /**
     * The activity is also cast to OverlayConfig, so it must implement that interface or the
     * constructor throws ClassCastException.
     */
    public TakePictureController(@NonNull final Activity activity, SubViewContainer subViewContainer, @NonNull final CameraSettings cameraSettings) {
        super(activity, (OverlayConfig) activity, subViewContainer, cameraSettings);
    }

    public void setPictureCallback(final PreviewSizeController pictureCallback) {
        this.pictureCallback = pictureCallback;
    }

    public boolean takePicture(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams cameraParams, @NonNull MTCamera.PictureResult pictureResult) {
        if (pictureCallback == null) {
            return false;
        }
        try {
            isCapturing = true;
            CameraSession.getInstance().lastPicture = null;

            // The directory is created before the generated JPEG name is appended, so the stored
            // path points into an existing folder.
            String savePath = PictureSizeHelper.getCameraSavePath();
            DirectoryUtils.ensureDirectory(savePath);
            String savePicName = BitmapUtils.generateJpgFileName();
            CameraSession.getInstance().savePath.value = savePath + savePicName;

            CameraSession.getInstance().pictureData = pictureResult;
            CameraSession.getInstance().capturedImage = pictureResult.data;
            CameraSession.getInstance().keySourceBitmap.value = null;
            CameraSession.getInstance().orientation.value = pictureResult.rotation;
            CameraSession.getInstance().mirrored.value = pictureResult.mirror;
            // Copied into a new RectF so later edits to the session crop do not write back into
            // the picture result.
            CameraSession.getInstance().cropRect.value = new RectF(pictureResult.cropRect);
            MTCamera.AspectRatio pictureRatio = pictureResult.aspectRatio;
            // A ratio carried by the result wins; otherwise the configured photo ratio setting is
            // used.
            float ratio = pictureRatio != null ? pictureRatio.value() : com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getValue();
            // Example: ratio 0.75 with rotation 90 or 270 stores 1/0.75 ≈ 1.333, while rotation 0
            // or 180 stores 0.75 unchanged, swapping width and height for sideways photos.
            boolean rotatedPhoto = CameraSession.getInstance().orientation.value.intValue() == 90
                    || CameraSession.getInstance().orientation.value.intValue() == 270;
            CameraSession.getInstance().aspectRatio.value = rotatedPhoto ? 1 / ratio : ratio;
            return true;
        } catch (Throwable t) {
            Debug.logException("TakePictureController", t);
            ToastUtil.show(getActivity(), getActivity().getString(CameraResources.StringIds.meitu_camera__selfie_take_picture_fail));
            return false;
        } finally {
            isCapturing = false;
        }
    }

    /**
     * Reacts to no camera event and returns false for each one.
     */
    @Override
    public boolean onCameraEvent(CameraEvent event) {
        return false;
    }
}
