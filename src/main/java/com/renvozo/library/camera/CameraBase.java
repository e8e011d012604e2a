/*
 * Gives MTCamera subclasses a default, do-nothing implementation of the layout callback and of the
 * CameraEvent2 error, open, preview, capture, finger and focus listener interfaces, so a concrete
 * camera overrides only the callbacks it needs. The constructor passes the same instance to six
 * add methods of a StateCamera, and that StateCamera can then deliver its events here. Every
 * callback below has an empty body or returns false, so nothing changes state unless a subclass
 * overrides it.
 */
package com.renvozo.library.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renvozo.library.camera.base.CameraCapabilities;
import com.renvozo.library.camera.base.CameraEvent2;
import com.renvozo.library.camera.base.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

abstract class CameraBase extends MTCamera implements
        MTCameraLayout.CameraLayoutCallback,
        CameraEvent2.CameraErrorListener,
        CameraEvent2.CameraOpenListener,
        CameraEvent2.PreviewListener,
        CameraEvent2.CaptureListener,
        CameraEvent2.FingerListener,
        CameraEvent2.FocusListener {


    /**
     * It subscribes itself to each event category on the given StateCamera, which adds it to the
     * wrapped camera after the StateCamera itself.
     */
    CameraBase(StateCamera stateCamera) {
        // All six registrations use this one object, and they run inside this constructor before
        // any subclass constructor body. An event delivered during registration would therefore
        // reach an override while the subclass's fields still hold their default values.
        stateCamera.addErrorListener(this);
        stateCamera.addLifecycleListener(this);
        stateCamera.addCameraCallback(this);
        stateCamera.addFrameListener(this);
        stateCamera.addSessionListener(this);
        stateCamera.addReadyListener(this);
    }

    /**
     * The lifecycle hooks from here to onDestroy, plus onCreate and onSaveInstanceState further
     * down, take no action. A subclass that keeps state across recreation has to override both
     * onCreate and onSaveInstanceState itself.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTakePictureFinish() {

    }

    @Override
    public void onAutoFocusFailed() {

    }

    @Override
    public void onAutoFocusCanceled() {

    }

    /**
     * The attach and release callbacks for both SurfaceHolder and SurfaceTexture are empty, so no
     * preview target is set up or released unless a subclass overrides the matching pair.
     */
    @Override
    public void setSurface(SurfaceHolder holder) {

    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {

    }

    /**
     * The WorkerThread annotation marks this as called off the main thread, so an override must
     * post any view update to the UI thread.
     */
    @WorkerThread
    @Override
    public void onPreviewFrame(byte[] data) {

    }

    @Override
    public void onShutter() {

    }

    @Override
    public void releaseSurface(SurfaceHolder holder) {

    }

    @Override
    public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onCaptureStart() {

    }

    @Override
    public void onCaptureFailed() {

    }

    @Override
    public void onAutoFocusStart() {

    }

    @Override
    public void onAutoFocusSuccess() {

    }

    /**
     * Each boolean gesture callback from here to onDoubleTap2 returns false by default and each
     * void one does nothing, so overriding one gesture leaves the results of the others unchanged.
     */
    @Override
    public boolean onDown2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTap2(MotionEvent e, MotionEvent upEvent) {
        return false;
    }

    @Override
    public void onSingleTapInDisplayArea(MotionEvent e, MotionEvent upEvent, boolean combine) {

    }

    @Override
    public boolean onLongPress2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onLongPressUp2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress2(MotionEvent e) {

    }

    @Override
    public boolean onPinch2(MTGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onPinchBegin2(MTGestureDetector detector) {
        return false;
    }

    @Override
    public void onPinchEnd2(MTGestureDetector detector) {

    }

    @Override
    public boolean onMinorFingerDown2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onMajorFingerUp2(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onMajorScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onCancel2(PointF point, MotionEvent event) {

    }

    @Override
    public boolean onTouch(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap2(MotionEvent e, MotionEvent firstUpEvent, MotionEvent secondUpEvent) {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * The preview-state callbacks (ready, started, stopped, and the start and stop requests) and
     * the close callback all ignore their CameraEvent2.
     */
    @Override
    public void onReadyToStartPreview(CameraEvent2 event) {

    }

    @Override
    public void onCameraClosed(CameraEvent2 event) {

    }

    @Override
    public void onPreviewStarted(CameraEvent2 event) {

    }

    @Override
    public void onPreviewStopped(CameraEvent2 event) {

    }

    @Override
    public void onStopPreview(CameraEvent2 event) {

    }

    @Override
    public void onStartPreview(CameraEvent2 event) {

    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode newFlashMode) {

    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode newFocusMode) {

    }

    /**
     * Open success and open failure are both ignored, so a subclass that needs the
     * CameraCapabilities or the CameraError has to override these to keep them.
     */
    @Override
    public void onCameraOpenSuccess(CameraEvent2 event, @NonNull CameraCapabilities capabilities) {

    }

    @Override
    public void onCameraOpenFailed(CameraEvent2 event, @NonNull CameraError error) {

    }

    /**
     * The size is ignored here, and a subclass has to override this method to act on it.
     */
    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.PictureSize pictureSize) {

    }

    @Override
    public void onJpegPictureTaken(MTCamera.PictureResult result) {

    }

    @Override
    public void onCameraError(CameraError error) {

    }

    /**
     * The preview size is ignored in the same way unless a subclass overrides this method.
     */
    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize previewSize) {

    }

    /**
     * The three layout callbacks receive the old and new rectangles of the layout, the surface and
     * the display area; none of them is stored or compared here.
     */
    @Override
    public void onLayoutSizeChanged(MTCameraLayout layout, Rect oldRect, Rect newRect) {

    }

    @Override
    public void onSurfaceRectChanged(MTCameraLayout layout, Rect oldRect, Rect newRect) {

    }

    @Override
    public void onDisplayAreaChanged(MTCameraLayout layout, Rect oldRect, Rect newRect) {

    }

    /**
     * Permission results are dropped, so a subclass that needs the grant outcome must override
     * this.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
