/*
 * Defines the camera contract: listener types for open, preview and setting changes, auto-focus,
 * errors, picture capture, shutter and raw preview frames, plus the calls that open, configure,
 * preview, focus, capture and release a camera. The @MainThread marks say where callbacks and
 * registration calls are meant to run; onPreviewFrame alone is marked @WorkerThread.
 * CameraSettings collects changes through setters that return CameraSettings, so they chain before
 * a final apply that returns a boolean.
 */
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
import com.renvozo.library.camera.MTCamera.PreviewSize;

import java.util.List;

public interface CameraEvent2 {

    /**
     * Carries the four auto-focus events; in AbstractCamera they come from the auto-focus notify
     * methods to listeners added through addSessionListener.
     */
    @MainThread
    public interface CameraErrorListener {
        void onAutoFocusFailed();

        void onAutoFocusSuccess();

        void onAutoFocusStart();

        void onAutoFocusCanceled();
    }

    @MainThread
    public interface CameraOpenListener {
        void onCameraError(CameraError cameraError);
    }

    /**
     * In AbstractCamera every method here is reached through a runnable posted to the main looper.
     */
    @MainThread
    public interface PreviewListener {
        void onCameraOpenSuccess(CameraEvent2 camera, @NonNull CameraCapabilities cameraCapabilities);

        void onCameraOpenFailed(CameraEvent2 camera, @NonNull CameraError cameraError);

        void onReadyToStartPreview(CameraEvent2 camera);

        void onCameraClosed(CameraEvent2 camera);

        void onStartPreview(CameraEvent2 camera);

        void onStopPreview(CameraEvent2 camera);

        void onFlashModeChanged(@NonNull FlashMode flashMode);

        void onFocusModeChanged(@NonNull FocusMode focusMode);

        void onPictureSizeChanged(@NonNull PictureSize pictureSize);

        void onPreviewSizeChanged(@NonNull PreviewSize size2);

        void onPreviewStarted(CameraEvent2 camera);

        void onPreviewStopped(CameraEvent2 camera);
    }

    public interface CameraSettings {
        boolean apply();

        CameraSettings setPreviewFps(int fps);

        CameraSettings setOisEnabled(boolean enabled);

        CameraSettings setBeautyLevel(int level);

        CameraSettings setFlashMode(FlashMode flashMode);

        CameraSettings setFocusMode(FocusMode focusMode);

        CameraSettings setRotation(int rotation);

        CameraSettings setPictureSize(PictureSize pictureSize);

        CameraSettings setPreviewSize(PreviewSize size2);

        CameraSettings setVideoStabilization(boolean enabled);

        CameraSettings setZoom(int zoom);
    }

    /**
     * Capture lifecycle: in AbstractCamera onCaptureStart, onJpegPictureTaken, onTakePictureFinish
     * and onCaptureFailed come from the matching notify methods, each posted to the main thread.
     */
    @MainThread
    public interface FocusListener {
        void onJpegPictureTaken(PictureResult pictureResult);

        void onCaptureFailed();

        void onTakePictureFinish();

        void onCaptureStart();
    }

    /**
     * No thread mark on the interface itself: AbstractCamera calls onPreviewFrame directly on
     * whatever thread calls notifyPreviewFrame.
     */
    public interface CaptureListener {
        @WorkerThread
        void onPreviewFrame(byte[] data);
    }

    /**
     * AbstractCamera adds each equal listener only once and calls onShutter on the main thread.
     */
    public interface FingerListener {
        void onShutter();
    }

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

    void closeCamera();

    /**
     * In AbstractCamera, the camera thread's handler; null after release's shutdown has run.
     */
    Handler getHandler();

    /**
     * Null when no back-facing camera is set.
     */
    @Nullable
    String getBackFacingCameraId();

    /**
     * Null when no front-facing camera is set.
     */
    @Nullable
    String getFrontFacingCameraId();

    boolean hasBackFacingCamera();

    /**
     * In AbstractCamera, true exactly while the current camera reference is non-null.
     */
    boolean isCameraOpened();

    boolean hasFrontFacingCamera();

    /**
     * In AbstractCamera this is also true when both the current and back-facing cameras are null.
     */
    boolean isBackFacingCameraOpened();

    boolean isFrontFacingCameraOpened();

    CameraSettings editParameters();

    void openCamera(String cameraId);

    void openCameraWithTimeout(String cameraId, long timeout);

    /**
     * In AbstractCamera, closes an open camera, then stops the camera thread from that thread.
     */
    void release();

    void setDisplayOrientation(int displayOrientation);

    void triggerAutoFocus(List<Face> focusAreas, List<Face> meteringAreas);

    @MainThread
    void setPreviewDisplay(SurfaceHolder surfaceHolder);

    void takePicture(int rotation, boolean enableShutterSound, boolean silent);

    @MainThread
    void setPreviewSurface(SurfaceTexture surfaceTexture);

    void startPreview();

    void stopPreview();

    void cancelAutoFocus();

    boolean isPreviewing();

    boolean isFocusing();

    boolean isSurfaceSet();

    boolean isSilentShutter();

    @Nullable
    FlashMode getFlashMode();

    @Nullable
    FocusMode getFocusMode();
}
