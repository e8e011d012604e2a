package com.renvozo.library.camera.base;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera.CameraError;
import com.renvozo.library.camera.MTCamera.Face;
import com.renvozo.library.camera.MTCamera.FlashMode;
import com.renvozo.library.camera.MTCamera.FocusMode;
import com.renvozo.library.camera.MTCamera.PictureResult;
import com.renvozo.library.camera.MTCamera.PictureSize;
import com.renvozo.library.camera.MTCamera.Size2;

import java.util.List;

public interface CameraEvent2 {

    @MainThread
    public interface CameraErrorListener {
        void onSessionPause();

        void onSessionResume();

        void onSessionStart();

        void onSessionStop();
    }

    @MainThread
    public interface CameraOpenListener {
        void onError(CameraError cameraError);
    }

    @MainThread
    public interface PreviewListener {
        void onCameraChanged(CameraEvent2 camera, @NonNull CameraCapabilities cameraCapabilities);

        void onCameraError(CameraEvent2 camera, @NonNull CameraError cameraError);

        void onCameraOpened(CameraEvent2 camera);

        void onCameraReleased(CameraEvent2 camera);

        void onCameraStarted(CameraEvent2 camera);

        void onCameraStopped(CameraEvent2 camera);

        void onFlashModeChanged(@NonNull FlashMode flashMode);

        void onFocusModeChanged(@NonNull FocusMode focusMode);

        void onPictureSizeChanged(@NonNull PictureSize pictureSize);

        void onPreviewSizeChanged(@NonNull Size2 size2);

        void onPreviewStarted(CameraEvent2 camera);

        void onPreviewStopped(CameraEvent2 camera);
    }

    /**
     * Each setter returns a CameraSettings, so calls can be chained.
     */
    public interface CameraSettings {
        boolean isValid();

        CameraSettings setExposure(int exposure);

        CameraSettings setFlashMode(FlashMode flashMode);

        CameraSettings setFocusMode(FocusMode focusMode);

        CameraSettings setOrientation(int orientation);

        CameraSettings setPictureSize(PictureSize pictureSize);

        CameraSettings setPreviewSize(Size2 size2);

        CameraSettings setVideoMode(boolean enabled);

        CameraSettings setZoom(int zoom);
    }

    @MainThread
    public interface FocusListener {
        void onMetadataChanged(PictureResult pictureResult);

        void onPause();

        void onResume();

        void onStart();
    }

    public interface CaptureListener {
        /**
         * Frames arrive on a worker thread, not the main thread. In AbstractCamera all frame
         * listeners share one array per frame.
         */
        @WorkerThread
        void onFrame(byte[] data);
    }

    /**
     * No thread annotation here, though AbstractCamera posts onReady to the main thread.
     */
    public interface FingerListener {
        void onReady();
    }

    /**
     * In AbstractCamera null is ignored and duplicates are kept, except for ready listeners.
     */
    @MainThread
    void addCameraCallback(PreviewListener previewListener);

    @MainThread
    void addErrorListener(CameraOpenListener cameraOpenListener);

    @MainThread
    void addFrameListener(CaptureListener captureListener);

    @MainThread
    void addLifecycleListener(FocusListener focusListener);

    @MainThread
    void addReadyListener(FingerListener fingerListener);

    @MainThread
    void addSessionListener(CameraErrorListener cameraErrorListener);

    void closeDevice();

    /**
     * Null after release in AbstractCamera, because stopping the camera thread clears the handler.
     */
    Handler getCameraHandler();

    /**
     * Null when no capture device is set.
     */
    @Nullable
    String getCaptureDeviceId();

    /**
     * Null when no preview device is set.
     */
    @Nullable
    String getPreviewDeviceId();

    boolean hasCaptureDevice();

    boolean hasCurrentDevice();

    boolean hasPreviewDevice();

    /**
     * In AbstractCamera this is also true when both the current and capture devices are null.
     */
    boolean isCurrentDeviceCapturing();

    boolean isCurrentDevicePreviewing();

    CameraSettings newParamsBuilder();

    void openDevice(String cameraId);

    void openDeviceDelayed(String cameraId, long delayMillis);

    void release();

    void setDisplayRotation(int rotation);

    void setPreviewAndPictureSizes(List<Face> first, List<Face> second);

    @MainThread
    void setPreviewDisplay(SurfaceHolder surfaceHolder);

    void setPreviewFlip(int rotation, boolean flipHorizontal, boolean flipVertical);

    @MainThread
    void setPreviewTexture(SurfaceTexture surfaceTexture);

    void startPreview();

    void stopPreview();
}
