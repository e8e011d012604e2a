/*
 * Hosts an MTCamera built in onCreate over the fragment's camera layout, previewing to a
 * SurfaceTexture through an MTCameraPreviewManager component. Each fragment lifecycle callback,
 * the saved state and permission results are passed on to the camera after the fragment's own
 * handling. Subclasses extend the build through onBuildCamera and getCaptureCallback. The public
 * methods pass camera switching, facing queries and flash changes straight to the camera, and the
 * video methods do nothing in this class.
 */
package com.renvozo.app.meitucamera;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.app.meitucamera.controller.video.VideoRecordController;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

/**
 * The fragment that holds the camera: it builds the MTCamera over its own layout, previewing
 * through the preview manager's renderer (which the effect renderers draw on), and hands it the
 * fragment's lifecycle. Subclasses add their listeners and components in {@link #onBuildCamera}.
 */
public class CameraFragment extends Fragment {

    /**
     * Null until onCreate; the lifecycle forwards and the public methods all need it built.
     */
    protected MTCamera camera;

    /**
     * Assigned in onCreate before onBuildCamera runs, so subclasses can read it there.
     */
    protected MTCameraPreviewManager previewManager;

    /**
     * Called once during onCreate, after the preview manager is added and before the camera is
     * built, so components added here join the camera.
     */
    protected void onBuildCamera(@NonNull MTCamera.Builder builder) {
    }

    /** Gets the preview frames the preview manager captures; none by default. */
    @Nullable
    protected MTCameraPreviewManager.CaptureCallback getCaptureCallback() {
        // Asked only once, in onCreate while the preview manager is built; a callback supplied
        // later has no effect.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SurfaceTexture class picks the preview surface type, and the layout id names the
        // container view the camera uses.
        MTCamera.Builder builder = new MTCamera.Builder(this, SurfaceTexture.class, CameraResources.IdIds.camera_layout);
        builder.addComponent(previewManager = new MTCameraPreviewManager.Builder().setCaptureCallback(getCaptureCallback()).build());
        onBuildCamera(builder);
        camera = builder.build();
        // The camera gets onCreate right after it is built, with the same saved state as the
        // fragment.
        camera.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(CameraResources.LayoutIds.meitu_camera__fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera receives the inflated view here, after onCreate has built it.
        camera.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        camera.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        camera.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        camera.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        camera.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        camera.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean isBackFacing() {
        return camera.isBackFacingCameraOpened();
    }

    public boolean isFrontFacing() {
        return camera.isFrontFacingCameraOpened();
    }

    public void switchCamera() {
        camera.switchCamera();
    }

    public boolean setFlashMode(String flashMode) {
        // MTCamera.FlashMode.get turns the string into a FlashMode, and the camera's answer is
        // returned unchanged.
        return camera.setFlashMode(MTCamera.FlashMode.get(flashMode));
    }

    /** The recorder of the video mode's sections, null when the fragment records none. */
    @Nullable
    public VideoRecordController getVideoRecorder() {
        // Always null here, so callers must handle a fragment that records nothing.
        return null;
    }

    /** Forgets a recorded section; its file is deleted by the caller. */
    public void removeVideoSection(String path) {
    }
}
