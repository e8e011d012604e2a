/*
 * Relays camera lifecycle, layout, gesture, capture and focus events from CameraImpl to a list of
 * plugin components and to a set of optional listeners taken from the camera options. Most
 * overrides first run the superclass behaviour, then call every plugin in list order, then the
 * matching listener if one was supplied, so plugins observe an event before the listener does;
 * onCreateLayout is the one override that calls its listener first. Boolean gesture callbacks
 * combine the super, plugin and listener results with a non-short-circuit OR, so every receiver is
 * called even after one has claimed the event. The pinch callbacks share state through each
 * plugin's attached flag, which onPinchBegin2 sets and onPinch2 and onPinchEnd2 read.
 */
package com.renvozo.library.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;

import com.renvozo.library.camera.base.CameraCapabilities;
import com.renvozo.library.camera.base.CameraEvent2;
import com.renvozo.library.camera.base.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.util.List;

/**
 * Package-private subclass of CameraImpl that adds no camera logic of its own and only fans
 * callbacks out, so behaviour changes in CameraImpl reach plugins and listeners through the super
 * call that opens most overrides.
 */
class CameraEventDispatcher extends CameraImpl {

    /**
     * Listener references are read once from the options in the constructor and any of them may be
     * null; every use below is guarded by a null check, so an unset listener simply receives
     * nothing.
     */
    private MTCamera.JpegListener jpegListener;
    private MTCamera.CaptureListener captureListener;
    private MTCamera.PreviewListener previewListener;
    private MTCamera.GestureListener gestureListener;
    private MTCamera.ZoomListener zoomListener;
    private MTCamera.StateListener stateListener;
    private MTCamera.SecurityListener securityListener;
    private MTCamera.ReleaseListener releaseListener;

    /**
     * Holds the same list object as the options, so later changes to that list are seen here. It
     * is never null-checked: a null list throws NullPointerException on the first dispatch, while
     * an empty list just skips the plugin step. Loops re-read size() on each pass and call plugins
     * by index in list order.
     */
    private List<MTCameraComponent> plugins;

    /**
     * Reads every listener and the plugin list out of options after the superclass constructor has
     * run; options must be non-null, and reassigning its fields later has no effect here except
     * through the shared plugin list.
     */
    public CameraEventDispatcher(StateCamera stateCamera, MTCamera.CameraOptions options) {
        super(stateCamera, options);
        securityListener = options.securityListener;
        stateListener = options.stateListener;
        captureListener = options.captureListener;
        jpegListener = options.jpegListener;
        previewListener = options.previewListener;
        gestureListener = options.gestureListener;
        zoomListener = options.zoomListener;
        plugins = options.plugins;
        releaseListener = options.releaseListener;
    }

    @Override
    protected void onSecurityProgramsDenied() {
        super.onSecurityProgramsDenied();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onStart();
        }
        if (securityListener != null) {
            securityListener.onStart();
        }
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onPostStart();
        }
        if (jpegListener != null) {
            jpegListener.onPostStart();
        }
    }

    @Override
    protected void onPostStop() {
        super.onPostStop();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onPostStop();
        }
    }

    @Override
    protected void onPreDestroy() {
        super.onPreDestroy();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onPreDestroy();
        }
    }

    @Override
    protected void onCameraPaused() {
        super.onCameraPaused();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraPaused(this);
        }
        if (stateListener != null) {
            stateListener.onCameraPaused(this, getCameraInfo());
        }
    }

    @Override
    protected void onFirstFrameAvailable() {
        super.onFirstFrameAvailable();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraPreviewStarted(this);
        }
        if (stateListener != null) {
            stateListener.onCameraPreviewStarted(this, getCameraInfo());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTap(PointF pointF, MotionEvent motionEvent) {
        super.onTap(pointF, motionEvent);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onTap(pointF, motionEvent);
        }
        if (gestureListener != null) {
            gestureListener.onTap(pointF, motionEvent);

        }
    }

    @Override
    public void onTouchEnd(MotionEvent motionEvent1, MotionEvent motionEvent2, boolean isRightAngleSlide) {
        super.onTouchEnd(motionEvent1, motionEvent2, isRightAngleSlide);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onTouchEnd(motionEvent1, motionEvent2, isRightAngleSlide);
        }
        if (gestureListener != null) {
            gestureListener.onTouchEnd(motionEvent1, motionEvent2, isRightAngleSlide);

        }
    }

    @Override
    protected void prepareAspectRatioSwitch(@NonNull MTCamera.AspectRatio aspectRatio, boolean reopen, boolean isRunning) {
        super.prepareAspectRatioSwitch(aspectRatio, reopen, isRunning);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onAspectRatioChanged(aspectRatio);
        }
        if (stateListener != null) {
            stateListener.onAspectRatioChanged(aspectRatio);
        }
    }

    @Override
    protected void finishSwitchAspectRatio(@NonNull MTCamera.AspectRatio aspectRatio, int type) {
        super.finishSwitchAspectRatio(aspectRatio, type);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onAspectRatioSelected(aspectRatio);
        }
        if (stateListener != null) {
            stateListener.onAspectRatioSelected(aspectRatio);
        }
    }

    @Override
    public void onCameraError(MTCamera.CameraError cameraError) {
        super.onCameraError(cameraError);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraError(this, cameraError);
        }
        if (stateListener != null) {
            stateListener.onCameraError(this, cameraError);
        }
    }

    @Override
    public boolean setZoom(int zoom) {
        // The zoom listener is told only when super returns true; for example, when
        // super.setZoom(5) returns false, this returns false and sends no notification. The
        // listener receives the requested level, not a value read back from the camera.
        boolean changed = super.setZoom(zoom);
        if (changed && zoomListener != null) {
            zoomListener.onZoomLevelChanged(zoom);
        }
        return changed;
    }

    @Override
    public void onJpegPictureTaken(MTCamera.PictureResult pictureResult) {
        super.onJpegPictureTaken(pictureResult);
        // These checks run only when Java assertions are enabled, otherwise null fields reach
        // plugins and the capture listener unchecked; they run after super, which has already
        // handled the result when an AssertionError is thrown.
        assert pictureResult.data != null : "Jpeg picture data must not be null on jpeg picture taken.";
        assert pictureResult.aspectRatio != null : "Jpeg picture ratio must not be null on jpeg picture taken.";
        assert pictureResult.cropRect != null : "Jpeg picture crop rect must not be null on jpeg picture taken.";
        // Plugins receive the picture result as onCameraStateChanged, while the capture listener
        // gets onPictureTaken together with the camera info.
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraStateChanged(this, pictureResult);
        }
        if (captureListener != null) {
            captureListener.onPictureTaken(this, getCameraInfo(), pictureResult);
        }
    }

    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.PictureSize previewSize) {
        super.onPictureSizeChanged(previewSize);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onPreviewFrame(previewSize);
        }
    }

    @Override
    public void onSurfaceRectChanged(MTCameraLayout cameraLayout, Rect viewportRectInView, Rect preViewRectInView) {
        super.onSurfaceRectChanged(cameraLayout, viewportRectInView, preViewRectInView);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onSurfaceChanged(viewportRectInView, preViewRectInView);
        }
    }

    @Override
    public void onReadyToStartPreview(CameraEvent2 event2) {
        super.onReadyToStartPreview(event2);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraAttached(this);
        }
        if (stateListener != null) {
            stateListener.onCameraAttached(this, getCameraInfo());
        }
    }

    @Override
    public void onCameraOpenFailed(CameraEvent2 event2, @NonNull MTCamera.CameraError cameraError) {
        super.onCameraOpenFailed(event2, cameraError);
        // Same callbacks as onCameraError above; the event argument is used by super only.
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraError(this, cameraError);
        }
        if (stateListener != null) {
            stateListener.onCameraError(this, cameraError);
        }
    }

    @Override
    public void onCameraOpenSuccess(CameraEvent2 event2, @NonNull CameraCapabilities capabilities) {
        super.onCameraOpenSuccess(event2, capabilities);
        // As with the picture result, these run only with assertions enabled and only after super
        // has processed the open.
        assert capabilities.getFlashMode() != null : "Current flash mode must not be null on camera opened.";
        assert capabilities.getFocusMode() != null : "Current focus mode must not be null on camera opened.";
        assert capabilities.getAspectRatio() != null : "Current preview ratio must not be null on camera opened.";
        assert capabilities.getCurrentPreviewSize() != null : "Current preview size must not be null on camera opened.";
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraOpened(this, capabilities);
        }
        // The state listener gets two calls with the same capabilities, onCameraOpened then
        // onCameraInfoReady, both after every plugin has seen onCameraOpened.
        if (stateListener != null) {
            stateListener.onCameraOpened(this, capabilities);
            stateListener.onCameraInfoReady(this, capabilities);
        }
    }

    @Override
    protected void onCreate(CameraContainer container, @Nullable Bundle savedState) {
        super.onCreate(container, savedState);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCreate(getContainer(), savedState);
        }
    }

    @Override
    protected void onCreateLayout(@NonNull CameraContainer container, @NonNull MTCameraLayout cameraLayout, Bundle savedState) {
        super.onCreateLayout(container, cameraLayout, savedState);
        if (gestureListener != null) {
            gestureListener.onCreateLayout(cameraLayout);
        }
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCreateLayout(getContainer(), cameraLayout, savedState);
        }
    }

    @Override
    protected void onSecurityProgramsChanged(@NonNull List<MTCamera.SecurityProgram> securityPrograms) {
        super.onSecurityProgramsChanged(securityPrograms);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onSecurityProgramsChanged(securityPrograms);
        }
        if (securityListener != null) {
            securityListener.onSecurityProgramsChanged(securityPrograms);
        }
    }

    @WorkerThread
    @Override
    public void onPreviewFrame(byte[] data) {
        super.onPreviewFrame(data);
        for (int i = 0; i < plugins.size(); i++) {
            // Plugins receive the frame as onPictureData.
            plugins.get(i).onPictureData(data);
        }
        if (jpegListener != null) {
            // Camera info is fetched only when a jpeg listener exists, once per frame.
            MTCamera.CameraInfo info = getCameraInfo();
            jpegListener.onPictureData(this, info, data);
        }
    }

    @Override
    public boolean onGenericMotion(MotionEvent event) {
        boolean handled = super.onGenericMotion(event);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onGenericMotion(event);
        }
        return handled;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent) {
        boolean handled = super.onFling(downEvent, upEvent);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onFling(downEvent, upEvent);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onFling(downEvent, upEvent);
        }
        return handled;
    }

    @Override
    public boolean onScale(MotionEvent downEvent, MotionEvent upEvent, float distanceX, float distanceY) {
        boolean handled = super.onScale(downEvent, upEvent, distanceX, distanceY);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onScale(downEvent, upEvent, distanceX, distanceY);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onScale(downEvent, upEvent, distanceX, distanceY);
        }
        return handled;

    }

    @Override
    public boolean onMultiTouch(MotionEvent event, MotionEvent e1, MotionEvent e2) {
        boolean handled = super.onMultiTouch(event, e1, e2);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onMultiTouch(event, e1, e2);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onMultiTouch(event, e1, e2);
        }
        return handled;
    }

    @Override
    public boolean onPinchBegin2(MTGestureDetector detector) {
        boolean handled = super.onPinchBegin2(detector);
        for (int i = 0; i < plugins.size(); i++) {
            boolean back = plugins.get(i).onBackPressed();
            plugins.get(i).setAttached(back);
            handled |= back;
        }
        if (gestureListener != null) {
            handled |= gestureListener.onBackPressed(detector);
        }
        return handled;
    }

    @Override
    public void onLayoutSizeChanged(MTCameraLayout cameraLayout, Rect viewportRectInView, Rect preViewRectInView) {
        super.onLayoutSizeChanged(cameraLayout, viewportRectInView, preViewRectInView);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onLayoutChanged(viewportRectInView, preViewRectInView);
        }
    }

    @Override
    public void onDisplayAreaChanged(MTCameraLayout cameraLayout, Rect viewportRectInView, Rect preViewRectInView) {
        super.onDisplayAreaChanged(cameraLayout, viewportRectInView, preViewRectInView);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onViewportChanged(viewportRectInView, preViewRectInView);
        }
    }

    @Override
    public void onContainerAttached() {
        super.onContainerAttached();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onContainerAttached(getContainer());
        }
    }

    @Override
    protected void onRotationChanged(int orientation) {
        super.onRotationChanged(orientation);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).setOrientation(orientation);
        }
        if (zoomListener != null) {
            zoomListener.setOrientation(orientation);
        }
    }

    @Override
    public void onRestoreState(@NonNull Bundle savedState) {
        super.onRestoreState(savedState);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onRestoreState(getContainer(), savedState);
        }
    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {
        super.onFlashModeChanged(flashMode);
        if (stateListener != null) {
            stateListener.onFlashModeChanged(flashMode);
        }
    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode) {
        super.onFocusModeChanged(focusMode);
        if (stateListener != null) {
            stateListener.onFocusModeChanged(focusMode);
        }
    }

    @Override
    public void onPreviewSizeChanged(MTCamera.PreviewSize sizeInPx) {
        super.onPreviewSizeChanged(sizeInPx);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onPictureTaken(sizeInPx);
        }
    }

    @Override
    public void onCameraClosed(CameraEvent2 event2) {
        super.onCameraClosed(event2);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraClosed(this);
        }
        if (stateListener != null) {
            stateListener.onCameraClosed(this, getCameraInfo());
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        boolean handled = super.onTouch(event);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onTouch(event);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onTouch(event);
        }
        return handled;
    }

    @Override
    public boolean onScaleBegin(MotionEvent event, MotionEvent e1, float distanceX, float distanceY) {
        boolean handled = super.onScaleBegin(event, e1, distanceX, distanceY);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onScaleBegin(event, e1, distanceX, distanceY);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onScaleBegin(event, e1, distanceX, distanceY);
        }
        return handled;
    }

    /**
     * Does not call super and always returns true, whatever plugins or the listener do. Attachment
     * is whatever onPinchBegin2 last set, and the gesture listener receives the whole detector
     * rather than the scale factor.
     */
    @Override
    public boolean onPinch2(MTGestureDetector detector) {
        // The scale factor goes only to plugins that are currently attached.
        float scale = detector.getScaleFactor();
        for (int i = 0; i < plugins.size(); i++) {
            if (plugins.get(i).getAttached()) {
                plugins.get(i).onZoom(scale);
            }
        }
        if (gestureListener != null) {
            gestureListener.onZoom(detector);
        }
        return true;
    }

    @Override
    public void onContainerDetached() {
        super.onContainerDetached();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onContainerDetached(getContainer());
        }
    }

    @Override
    protected void setDisplayRotation(int rotation) {
        super.setDisplayRotation(rotation);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).setDisplayRotation(rotation);
        }
        if (zoomListener != null) {
            zoomListener.setDisplayRotation(rotation);
        }
    }

    @Override
    public void onTouchUp(MotionEvent motionEvent) {
        super.onTouchUp(motionEvent);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onTouchUp(motionEvent);
        }
        if (gestureListener != null) {
            gestureListener.onTouchUp(motionEvent);
        }
    }

    @Override
    public void onPreviewStarted(CameraEvent2 event2) {
        super.onPreviewStarted(event2);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraStarted(this);
        }
        if (stateListener != null) {
            stateListener.onCameraStarted(this, getCameraInfo());
        }
    }

    @Override
    public void onPinchEnd2(MTGestureDetector detector) {
        super.onPinchEnd2(detector);
        for (int i = 0; i < plugins.size(); i++) {
            if (plugins.get(i).getAttached())
                plugins.get(i).onStop();
        }
        if (gestureListener != null) {
            gestureListener.onStop(detector);
        }
    }

    @Override
    public boolean onScaleEnd(MotionEvent event, MotionEvent e1, float distanceX, float distanceY) {
        boolean handled = super.onScaleEnd(event, e1, distanceX, distanceY);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onScaleEnd(event, e1, distanceX, distanceY);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onScaleEnd(event, e1, distanceX, distanceY);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onResume(getContainer());
        }
    }

    @Override
    public void onPreviewStopped(CameraEvent2 event2) {
        super.onPreviewStopped(event2);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraStopped(this);
        }
        if (stateListener != null) {
            stateListener.onCameraStopped(this, getCameraInfo());
        }
    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {
        boolean handled = super.onTouchCancel(event);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onTouchCancel(event);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onTouchCancel(event);
        }
        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = super.onScroll(e1, e2, distanceX, distanceY);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onScroll(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onScroll(e1, e2, distanceX, distanceY);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onPause(getContainer());
        }
    }

    @Override
    public void onStopPreview(CameraEvent2 event2) {
        super.onStopPreview(event2);
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraReleased(this);
        }
        if (stateListener != null) {
            stateListener.onBeforeStopPreview(this, getCameraInfo());
            stateListener.onCameraReleased(this, getCameraInfo());
        }
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        boolean handled = super.onLongPress(event);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onLongPress(event);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onLongPress(event);
        }
        return handled;
    }

    @Override
    public boolean onScrollBegin(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = super.onScrollBegin(e1, e2, distanceX, distanceY);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onScrollBegin(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onScrollBegin(e1, e2, distanceX, distanceY);
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onDestroy(getContainer());
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent detector) {
        boolean handled = super.onDoubleTap(detector);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onDoubleTap(detector);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onDoubleTap(detector);
        }
        return handled;
    }

    @Override
    public boolean onRotate(MotionEvent event, MotionEvent e1, float distanceX, float distanceY) {
        boolean handled = super.onRotate(event, e1, distanceX, distanceY);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onRotate(event, e1, distanceX, distanceY);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onRotate(event, e1, distanceX, distanceY);
        }
        return handled;
    }

    @Override
    public boolean onHover(MotionEvent events) {
        boolean handled = super.onHover(events);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onHover(events);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onHover(events);
        }
        return handled;
    }

    @Override
    public boolean onRotateEnd(MotionEvent event, MotionEvent e1, float distanceX, float distanceY) {
        boolean handled = super.onRotateEnd(event, e1, distanceX, distanceY);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onRotateEnd(event, e1, distanceX, distanceY);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onRotateEnd(event, e1, distanceX, distanceY);
        }
        return handled;
    }

    @Override
    public boolean onSingleTap(MotionEvent detector) {
        boolean handled = super.onSingleTap(detector);
        for (int i = 0; i < plugins.size(); i++) {
            handled |= plugins.get(i).onSingleTap(detector);
        }
        if (gestureListener != null) {
            handled |= gestureListener.onSingleTap(detector);
        }
        return handled;
    }

    @Override
    public void onCaptureFailed() {
        super.onCaptureFailed();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraSwitched(this);
        }
        if (captureListener != null) {
            captureListener.onCameraSwitched(this, getCameraInfo());
        }
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent motionEvent) {
        boolean doNext = super.onMajorFingerDown(motionEvent);
        for (int i = 0; i < plugins.size(); i++) {
            doNext |= plugins.get(i).onTouchMove(motionEvent);
        }
        if (gestureListener != null) {
            doNext |= gestureListener.onMajorFingerDown(motionEvent);
        }
        return doNext;
    }

    @Override
    public void onTakePictureFinish() {
        super.onTakePictureFinish();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraPreviewStopped(this);
        }
        if (captureListener != null) {
            captureListener.onCameraPreviewStopped(this, getCameraInfo());
        }
    }

    @Override
    public void onCaptureStart() {
        super.onCaptureStart();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onCameraPictureStarted(this);
        }
        if (captureListener != null) {
            captureListener.onCameraPictureStarted(this, getCameraInfo());
        }
    }

    @Override
    public void onAutoFocusStart() {
        super.onAutoFocusStart();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onAutoFocusStart(this);
        }
        if (previewListener != null) {
            previewListener.onCameraPictureStopped(this, getCameraInfo());
        }
    }

    @Override
    public void onAutoFocusFailed() {
        super.onAutoFocusFailed();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onAutoFocusFailed(this);
        }
        if (previewListener != null) {
            previewListener.onCameraFocusLost(this, getCameraInfo());
        }
    }

    @Override
    public void onAutoFocusCanceled() {
        super.onAutoFocusCanceled();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onAutoFocusCanceled(this);
        }
        if (previewListener != null) {
            previewListener.onCameraPictureTaken(this, getCameraInfo());
        }
    }

    @Override
    public void onAutoFocusSuccess() {
        super.onAutoFocusSuccess();
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onAutoFocusSuccess(this);
        }
        if (previewListener != null) {
            previewListener.onCameraFocusChanged(this, getCameraInfo());
        }
    }

    @Override
    public void release() {
        super.release();
        if (releaseListener != null) {
            releaseListener.onRelease();
        }
    }
}
