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

/**
 * Adapter that implements every layout, camera event, gesture and lifecycle callback with a no-op,
 * so subclasses override only what they need.
 */
abstract class CameraBase extends MTCamera implements
        MTCameraLayout.CameraLayoutCallback,
        CameraEvent2.CameraErrorListener,
        CameraEvent2.CameraOpenListener,
        CameraEvent2.PreviewListener,
        CameraEvent2.CaptureListener,
        CameraEvent2.FingerListener,
        CameraEvent2.FocusListener {


    /**
     * It subscribes itself to each event category on the given StateCamera. The casts pick the
     * right addListener overload, because this class implements all the listener interfaces.
     */
    CameraBase(StateCamera stateCamera) {
        stateCamera.addListener((CameraEvent2.CameraOpenListener) this);
        stateCamera.addListener((CameraEvent2.FocusListener) this);
        stateCamera.addListener((CameraEvent2.PreviewListener) this);
        stateCamera.addListener((CameraEvent2.CaptureListener) this);
        stateCamera.addListener((CameraEvent2.CameraErrorListener) this);
        stateCamera.addListener((CameraEvent2.FingerListener) this);
    }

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
    public void onCameraPrepared() {

    }

    @Override
    public void onCameraActive() {

    }

    @Override
    public void onCameraInactive() {

    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {

    }

    @WorkerThread
    @Override
    public void onPreviewFrame(byte[] data) {

    }

    @Override
    public void onShutter() {

    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onCaptureStart() {

    }

    @Override
    public void onCaptureEnd() {

    }

    @Override
    public void onFocusStart() {

    }

    @Override
    public void onFocusEnd() {

    }

    /**
     * Gesture callbacks return false, so by default no gesture is consumed and event handling
     * continues elsewhere.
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
    public boolean onMinorFingerScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
    public boolean onTapConfirmed2(MotionEvent e) {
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

    @Override
    public void onCameraOpenSuccess(CameraEvent2 event) {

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
    public void onCameraReleased(CameraEvent2 event) {

    }

    @Override
    public void onFirstFrameAvailable(CameraEvent2 event) {

    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode newFlashMode) {

    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode newFocusMode) {

    }

    @Override
    public void onCameraCapabilitiesReady(CameraEvent2 event, @NonNull CameraCapabilities capabilities) {

    }

    @Override
    public void onCameraOpenFailed(CameraEvent2 event, @NonNull CameraError error) {

    }

    /**
     * The listener is ignored here, and a subclass has to override this method to keep it.
     */
    @Override
    public void setCameraParamsListener(@NonNull CameraParamsListener listener) {

    }

    @Override
    public void onCameraStateChanged(CameraState state) {

    }

    @Override
    public void onCameraError(CameraError error) {

    }

    /**
     * The capture listener is ignored in the same way unless a subclass overrides this method.
     */
    @Override
    public void setCameraCaptureListener(@NonNull CameraCaptureListener listener) {

    }

    @Override
    public void onLayoutSizeChanged(MTCameraLayout layout, Rect oldRect, Rect newRect) {

    }

    @Override
    public void onSurfaceRectChanged(MTCameraLayout layout, Rect oldRect, Rect newRect) {

    }

    @Override
    public void onDisplayAreaChanged(MTCameraLayout layout, Rect oldRect, Rect newRect) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
