package com.renvozo.app.meitucamera;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.app.meitucamera.controller.album.PreviewSizeController;
import com.renvozo.app.meitucamera.controller.album.CountdownController;
import com.renvozo.app.meitucamera.controller.album.TakePictureController;
import com.renvozo.app.meitucamera.controller.video.VideoRecordController;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.meitupic.camera.CameraModeUtils;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.ar.AugmentedRealityComponent;
import com.renvozo.library.camera.component.effectrenderer.MTFilterRendererProxy;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.meitupic.camera.CameraIntentExtra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;

/**
 * The camera screen's settings and fragment controller. Only the members that the classes in the
 * build use are here so far.
 */
public class CameraSettings extends CameraFragment {
    /**
     * The filter statistics of each recorded video section, in recording order; the video confirm
     * screen logs one event per section.
     */
    public static final LinkedHashMap<Integer, HashMap<String, String>> filterParams = new LinkedHashMap<>();

    /** True from the shutter until the picture is handed on or has failed. */
    public volatile boolean takingPicture = false;

    /** Keeps each captured picture in the camera session before it goes on to post-processing. */
    private TakePictureController pictureHandler;

    /** Draws the chosen live filter over the preview. */
    MTFilterRendererProxy filterRenderer;
    /** Draws the chosen AR sticker over the preview. */
    AugmentedRealityComponent arComponent;

    /** Records the video sections in the video mode. */
    private VideoRecordController videoRecordController;

    /** The files of the recorded video sections, in order. */
    private final List<String> recordedVideos = new ArrayList<>();

    /** The album is shown in place of the preview. */
    private boolean albumMode;

    /** Told when a shot goes on to post-processing; no host in the build sets one yet. */
    CaptureHelper captureHelper;

    interface CaptureHelper {
        void onPostStarted();
    }

    public static CameraSettings newInstance(@Nullable CameraIntentExtra cameraExtra) {
        CameraSettings fragment = new CameraSettings();
        Bundle args = new Bundle();
        args.putParcelable("CameraIntentExtra", cameraExtra);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    public static ActivityCamera getCameraActivity(CameraSettings owner) {
        return owner.getActivity() instanceof ActivityCamera ? (ActivityCamera) owner.getActivity() : null;
    }

    static TakePictureController getPictureHandler(CameraSettings owner) {
        return owner.pictureHandler;
    }

    static CaptureHelper getCaptureHelper(CameraSettings owner) {
        return owner.captureHelper;
    }

    /** The opened camera's parameters; their rotation is the one the camera applies to pictures. */
    static MTCamera.CameraParams getRotationDetector(CameraSettings owner) {
        return owner.camera.getCameraInfo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SubViewContainer container = new SubViewContainer().wrapUi(0, view, true);
        pictureHandler = new TakePictureController(getActivity(), container, this);
        pictureHandler.setPictureCallback(new PreviewSizeController(getActivity(), container, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        View mask = getActivity().findViewById(CameraResources.IdIds.mask_view);
        if (mask != null) {
            mask.setVisibility(View.GONE);
        }
    }

    /** Covers the preview while the shot goes on to post-processing. */
    public void showPreviewMaskView() {
        View mask = getActivity() == null ? null : getActivity().findViewById(CameraResources.IdIds.mask_view);
        if (mask != null) {
            mask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onBuildCamera(@NonNull MTCamera.Builder builder) {
        builder.setPictureTakenCallback(new TakePictureCallback(this));
        builder.setSecurityListener(new CameraSettings$3(this));
        builder.addComponent(filterRenderer = new MTFilterRendererProxy.FilterRendererBuilder().build());
        builder.addComponent(arComponent = new AugmentedRealityComponent());
        CameraIntentExtra mode = getArguments() == null ? null : (CameraIntentExtra) getArguments().getParcelable("CameraIntentExtra");
        if (mode != null && mode.cameraMode == CameraModeUtils.MODE_VIDEO) {
            // the video mode records the preview and the microphone
            videoRecordController = new VideoRecordController(getActivity(), this);
            videoRecordController.setRecordListener(((ActivityCamera) getActivity()).getActionButton());
            builder.addComponent(new MTAudioProcessor());
            builder.addComponent(videoRecordController.getRecorder());
        }
        builder.setCameraConfig(new MTCamera.CameraConfig() {
            @Override
            protected MTCamera.Facing configDefaultFacing(boolean hasFrontCamera, boolean hasBackCamera) {
                // The caller's camera id picks the facing; without one the camera chooses.
                CameraIntentExtra extra = getArguments() == null ? null : (CameraIntentExtra) getArguments().getParcelable("CameraIntentExtra");
                if (extra == null || extra.cameraId < 0 || extra.cameraId >= Camera.getNumberOfCameras()) {
                    return null;
                }
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(extra.cameraId, info);
                return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK;
            }

            @Override
            protected MTCamera.PreviewParams configurePreview(@NonNull MTCamera.PreviewParams params) {
                params.aspectRatio = getPhotoAspectRatio();
                return params;
            }
        });
    }

    /** The photo ratio setting as the preview's ratio: 4:3, 1:1, else full screen (16:9). */
    static MTCamera.AspectRatio getPhotoAspectRatio() {
        float ratio = com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getFloatValue();
        return ratio == 1.3333334f ? MTCamera.AspectRatio.RATIO_4_3
                : ratio == 1.0f ? MTCamera.AspectRatio.RATIO_1_1 : MTCamera.AspectRatio.FULL_SCREEN;
    }

    /** The top menu switched the photo ratio: the preview takes it. */
    public void onPhotoRatioChanged() {
        MTCamera.PreviewParams params = new MTCamera.PreviewParams();
        params.aspectRatio = getPhotoAspectRatio();
        camera.setPreviewParams(params);
    }

    /** The preview size the opened camera uses, null before it opens. */
    @Nullable
    public MTCamera.Resolution getPreviewSize() {
        MTCamera.CameraParams params = camera.getCameraInfo();
        return params == null ? null : params.getCurrentPreviewSize();
    }

    /**
     * Takes a picture when the preview runs and no other capture is under way.
     */
    public boolean takePicture() {
        if (takingPicture || !camera.isPreviewing() || camera.isCameraProcessing()) {
            return false;
        }
        takingPicture = true;
        camera.takeJpegPicture(true);
        return true;
    }

    public MTCamera getCamera() {
        return camera;
    }

    /** Bit 4: an AR sticker is on the preview. */
    public int getFlags() {
        ActivityCamera activity = getCameraActivity(this);
        return activity != null && activity.isStickerEnabled() ? 4 : 0;
    }

    /** Called on the recorder's thread with each finished section's file. */
    public void onVideoRecorded(String path) {
        synchronized (recordedVideos) {
            recordedVideos.add(path);
        }
    }

    /** The last section was cancelled: its file goes too. */
    public void removeLastRecordedVideo() {
        synchronized (recordedVideos) {
            if (!recordedVideos.isEmpty()) {
                new java.io.File(recordedVideos.remove(recordedVideos.size() - 1)).delete();
            }
        }
    }

    @Nullable
    @Override
    public VideoRecordController getVideoRecorder() {
        return videoRecordController;
    }

    @Override
    public void removeVideoSection(String path) {
        synchronized (recordedVideos) {
            recordedVideos.remove(path);
        }
    }

    public void setAlbumMode(boolean albumMode) {
        this.albumMode = albumMode;
    }

    public boolean isAlbumMode() {
        return albumMode;
    }

    public List<String> getRecordedVideos() {
        synchronized (recordedVideos) {
            return new ArrayList<>(recordedVideos);
        }
    }

    /** Starts a section that stops by itself after maxDuration ms. */
    public void startRecording(long maxDuration) {
        videoRecordController.startRecording(getRecordedVideos().size(), maxDuration);
    }

    public void stopRecording() {
        videoRecordController.stopRecording();
    }

    public boolean isRecording() {
        return videoRecordController.isRecording();
    }

    public void showPermissionTip(java.util.List<?> programs, int tip) {
        android.widget.Toast.makeText(getActivity(), tip, android.widget.Toast.LENGTH_SHORT).show();
    }

    @Nullable
    public CountdownController getCountdownController() {
        return null;
    }
}
