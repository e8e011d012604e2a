/*
 * Builds and runs the camera screen's fragment: onBuildCamera registers the parameter policy, the
 * lifecycle, gesture, zoom, picture and security listeners, and the filter, AR, face, focus, zoom,
 * audio and recorder components, with each listener bound to this fragment. Those listener classes
 * reach the fragment's private state only through the static owner-taking accessors, which hold
 * the preview sizes, the camera parameters and open flag, the touch state and the capture lock. A
 * shot goes through takePicture, after the top menu's countdown when one is set, and the
 * takingPicture flag refuses further shots until it is cleared. Recorded section files collect in
 * a list guarded by its own lock, because the recorder thread appends to it. The recording methods
 * use the controller that onBuildCamera creates, so onBuildCamera must run first.
 */
package com.renvozo.app.meitucamera;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.app.meitucamera.controller.album.PreviewSizeController;
import com.renvozo.app.meitucamera.controller.album.CountdownController;
import com.renvozo.app.meitucamera.controller.album.TakePictureController;
import com.renvozo.app.meitucamera.controller.video.VideoRecordController;
import com.renvozo.app.meitucamera.widget.FocusView;
import com.renvozo.app.meitucamera.widget.PermissionDialog;
import com.renvozo.app.meitucamera.widget.SwipeDetector;
import com.renvozo.library.camera.component.ZoomComponent;
import com.renvozo.library.camera.component.facedetect.FaceDetectionManager;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.camera.component.focusmanager.sensor.ShakeDetector;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.display.DensityUtils;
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

    /** The cloud filter opened the camera (see ActivityCamera.isAlbumMode). */
    private boolean albumMode;

    /** Told when a shot goes on to post-processing; no host in the build sets one yet. */
    CaptureHelper captureHelper;

    /**
     * CameraSettings only stores an instance in captureHelper and hands it out through
     * getCaptureHelper; none of its own methods call onPostStarted or handleBitmap.
     */
    interface CaptureHelper {
        void onPostStarted();

        void handleBitmap(android.graphics.Bitmap bitmap, Runnable onError);
    }

    /** Told when a shot fails. */
    TakePictureCallback captureListener;

    /**
     * The preview sizes the camera parameter policy works out: the one chosen for the photo ratio,
     * the one kept as the fallback, and the one the preview uses.
     */
    private MTCamera.PreviewSize previewSizeDefault, savedPreviewSize, currentPreviewSize;

    /** The opened camera's parameters, kept once they are ready. */
    private MTCamera.CameraParams cameraParams;

    /**
     * Set true by setCameraParams once parameters arrive, and changed through setCameraOpen;
     * isCameraReady needs it true together with a running preview and an idle camera.
     */
    private boolean cameraOpen;

    /** Finds the faces for the face indicator. */
    private FaceDetectionManager detectionController;

    /** Focuses where the preview is tapped, drawing the focus frame on the preview's FocusView. */
    private MTCameraFocusManager focusManager;

    /** From the camera's opening to its closing, tells the focus manager while the device moves. */
    private ShakeDetector cameraStateWatcher;

    /** False from a touch that came while touches were blocked until the finger is lifted. */
    private boolean touchReleased = true;

    /**
     * Created with the fragment rather than in onBuildCamera, so getSwipeHandler never returns
     * null and one detector lasts the fragment's lifetime.
     */
    private final SwipeDetector swipeHandler = new SwipeDetector();

    /**
     * Stores the extra in the fragment arguments under the key CameraIntentExtra, which Android
     * keeps when the fragment is re-created; a null extra is stored as null.
     */
    public static CameraSettings newInstance(@Nullable CameraIntentExtra cameraExtra) {
        CameraSettings fragment = new CameraSettings();
        Bundle args = new Bundle();
        args.putParcelable("CameraIntentExtra", cameraExtra);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    public static ActivityCamera getCameraActivity(CameraSettings owner) {
        // Returns null when the fragment is detached or hosted by another activity;
        // startRecording() and onBuildCamera rely on the host being ActivityCamera.
        return owner.getActivity() instanceof ActivityCamera ? (ActivityCamera) owner.getActivity() : null;
    }

    /**
     * The static owner-taking accessors let the package's listener classes read and write this
     * fragment's private fields through a reference to it.
     */
    static TakePictureController getPictureHandler(CameraSettings owner) {
        return owner.pictureHandler;
    }

    static CaptureHelper getCaptureHelper(CameraSettings owner) {
        return owner.captureHelper;
    }

    /** The opened camera's parameters; their rotation is the one the camera applies to pictures. */
    static MTCamera.CameraParams getRotationDetector(CameraSettings owner) {
        // getCameraInfo can be null before the camera opens, as getSizeIndex and getPreviewSize
        // check; this accessor passes that null on to its caller.
        return owner.camera.getCameraInfo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getPreviewController finds the FocusView by the same focus_view id that onBuildCamera
        // gives the focus manager.
        getPreviewController(this).addFocusViews();
        // focusManager is assigned in onBuildCamera; the detector receives whatever the field
        // holds at this point.
        cameraStateWatcher = new ShakeDetector(view.getContext(), focusManager);
        SubViewContainer container = new SubViewContainer().wrapUi(0, view, true);
        // The picture handler and its PreviewSizeController callback share one container that
        // wraps the root view, and both are bound to this fragment.
        pictureHandler = new TakePictureController(getActivity(), container, this);
        pictureHandler.setPictureCallback(new PreviewSizeController(getActivity(), container, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the mask that showPreviewMaskView shows, so the preview is uncovered again when
        // the screen returns; a resumed fragment is attached, so getActivity is used directly.
        View mask = getActivity().findViewById(CameraResources.IdIds.mask_view);
        if (mask != null) {
            mask.setVisibility(View.GONE);
        }
    }

    /** Covers the preview while the shot goes on to post-processing. */
    public void showPreviewMaskView() {
        // Checked for null because this can be called when the fragment has no activity; with no
        // mask view it does nothing.
        View mask = getActivity() == null ? null : getActivity().findViewById(CameraResources.IdIds.mask_view);
        if (mask != null) {
            mask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected MTCameraPreviewManager.CaptureCallback getCaptureCallback() {
        // A new callback is built on each call, bound to this fragment.
        return new PreviewPictureCallback(this);
    }

    @Override
    protected void onBuildCamera(@NonNull MTCamera.Builder builder) {
        // The component fields are assigned inline, so the static accessors return the same
        // instances that the camera runs.
        builder.setCameraConfig(new CameraParameterPolicy(this));
        builder.setPreviewStartCallback(new CameraLifecycleListener(this));
        builder.setGestureListener(new TouchGestureListener(this));
        builder.setZoomListener(new ZoomEventListener(this));
        // The same TakePictureCallback instance is kept in captureListener, so the code told of a
        // failed shot and the camera share one object.
        builder.setPictureTakenCallback(captureListener = new TakePictureCallback(this));
        builder.setSecurityListener(new CameraSecurityListener(this));
        builder.addComponent(filterRenderer = new MTFilterRendererProxy.FilterRendererBuilder().build());
        builder.addComponent(arComponent = new AugmentedRealityComponent());
        builder.addComponent(detectionController = new FaceDetectionManager.Builder().build());
        // The face listener is attached after build(), on the manager already passed to the
        // builder.
        detectionController.addListener(new FaceIndicatorCallback(this));
        // The focus manager works in screen pixels and draws in the view with the focus_view id,
        // the one getPreviewController finds.
        builder.addComponent(focusManager = new MTCameraFocusManager.Builder(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight())
                .setFocusViewId(CameraResources.IdIds.focus_view).build());
        builder.addComponent(new ZoomComponent(new ZoomLevelListener(this)));
        // the video mode, which the mode switch can choose at any time, records the preview and the microphone
        videoRecordController = new VideoRecordController(getActivity(), this);
        videoRecordController.setRecordListener(((ActivityCamera) getActivity()).getActionButton());
        // The audio processor is added before the recorder component that the controller owns.
        builder.addComponent(new MTAudioProcessor());
        builder.addComponent(videoRecordController.getRecorder());
    }

    // The camera parameter policy's state: the preview ratio and sizes it works out.

    static void applyPreviewRatio(CameraSettings owner, float ratio, MTCamera.PreviewParams params) {
        // Only aspectRatio is written; for example a ratio of 1.0f sets RATIO_1_1 through
        // getPhotoAspectRatio.
        params.aspectRatio = getPhotoAspectRatio(ratio);
    }

    static MTCamera.PreviewSize setSavedPreviewSize(CameraSettings owner, MTCamera.PreviewSize size) {
        // Returns the size just stored, so the policy can use it in the same expression.
        return owner.savedPreviewSize = size;
    }

    static void setPreviewSize(CameraSettings owner, MTCamera.PreviewSize size) {
        // Fills previewSizeDefault, the size that getSizeIndex looks up.
        owner.previewSizeDefault = size;
    }

    static MTCamera.PreviewSize getPreviewSizeDefault(CameraSettings owner) {
        return owner.previewSizeDefault;
    }

    /** The chosen size's place among the opened camera's preview sizes, -1 when it has no such size. */
    static int getSizeIndex(CameraSettings owner) {
        MTCamera.CameraParams params = owner.camera.getCameraInfo();
        // indexOf compares with equals, so a chosen size that the opened camera does not list
        // gives -1, as does a camera that has not opened.
        return params == null ? -1 : params.getPreviewSizes().indexOf(owner.previewSizeDefault);
    }

    /** The kept size when the camera has it, else the camera's own preview size. */
    static MTCamera.PreviewSize getFallbackSize(CameraSettings owner) {
        MTCamera.CameraParams params = owner.camera.getCameraInfo();
        // With no camera parameters yet, the kept size is returned as is, even when null; once
        // they exist, it is returned only if the camera lists it.
        if (params == null || params.getPreviewSizes().contains(owner.savedPreviewSize)) {
            return owner.savedPreviewSize;
        }
        return params.getCurrentPreviewSize();
    }

    static void setCurrentSize(CameraSettings owner, MTCamera.PreviewSize size) {
        owner.currentPreviewSize = size;
    }

    static MTCamera.PreviewSize getCurrentPreviewSize(CameraSettings owner) {
        return owner.currentPreviewSize;
    }

    /** The preview quality setting: 1 is the higher quality. */
    static int getPreviewMode(CameraSettings owner) {
        return com.renvozo.meitupic.camera.settings.CameraSettings.previewQuality.getValue();
    }

    /** Set where the device's preview is known to need the plain 640x480 size; no setting names one. */
    boolean isDevicePreviewOverride() {
        return false;
    }

    static MTCamera.FlashMode toFlashMode(String flashMode) {
        return MTCamera.FlashMode.get(flashMode);
    }

    // The camera state listener's state.

    static void setCameraParams(CameraSettings owner, MTCamera.CameraParams params) {
        // Receiving parameters also marks the camera open, so isCameraReady can pass once the
        // preview runs.
        owner.cameraParams = params;
        owner.cameraOpen = true;
    }

    static MTCamera.CameraParams getCameraParams(CameraSettings owner) {
        return owner.cameraParams;
    }

    /**
     * Only the open flag changes here; cameraParams keeps its last value.
     */
    static void setCameraOpen(CameraSettings owner, boolean open) {
        owner.cameraOpen = open;
    }

    static ShakeDetector getCameraStateWatcher(CameraSettings owner) {
        return owner.cameraStateWatcher;
    }

    /** The preview's focus frame. */
    static FocusView getPreviewController(CameraSettings owner) {
        // Null before the view exists; the cast assumes the focus_view id belongs to a FocusView.
        return owner.getView() == null ? null : (FocusView) owner.getView().findViewById(CameraResources.IdIds.focus_view);
    }

    static FaceDetectionManager getDetectionController(CameraSettings owner) {
        return owner.detectionController;
    }

    // The preview's touch listener's state.

    static void setTouchReleased(CameraSettings owner, boolean released) {
        owner.touchReleased = released;
    }

    static boolean isTouchReleased(CameraSettings owner) {
        return owner.touchReleased;
    }

    static boolean isCaptureLocked(CameraSettings owner) {
        // Reports the takingPicture flag that takePicture sets; no other state locks capture.
        return owner.takingPicture;
    }

    boolean isCameraReady() {
        // Needs all three at once: opened, previewing and not busy, the same preview and
        // processing checks that takePicture makes.
        return cameraOpen && camera.isPreviewing() && !camera.isCameraProcessing();
    }

    @Nullable
    static TopMenuFragment getTopMenu(CameraSettings owner) {
        // Found by the tag FragmentTopMenu, the same tag CaptureButtonListener uses; null when
        // there is no activity or no fragment carries that tag.
        return owner.getActivity() == null ? null
                : (TopMenuFragment) owner.getActivity().getSupportFragmentManager().findFragmentByTag("FragmentTopMenu");
    }

    static SwipeDetector getSwipeHandler(CameraSettings owner) {
        return owner.swipeHandler;
    }

    /** A tap on the preview in the video mode acts as the shutter: it starts (or stops) a section. */
    void startRecording() {
        // getCameraActivity is not null-checked, so this needs the ActivityCamera host; a tap then
        // does what pressing the action button does.
        getCameraActivity(this).getActionButton().onButtonClick();
    }

    /** A tap on the preview shoots in the mode the shutter is in (0, the photo mode, takes a picture). */
    void switchMode(int mode) {
        // Any mode other than 0 does nothing here.
        if (mode == 0) {
            takePicture();
        }
    }

    /** The photo ratio setting as the preview's ratio: 4:3, 1:1, else full screen (16:9). */
    static MTCamera.AspectRatio getPhotoAspectRatio(float ratio) {
        // Floats are compared exactly: 4f/3f is 1.3333334f and maps to RATIO_4_3, while a near
        // value such as 1.333f, or 16/9 at 1.7777778f, falls to FULL_SCREEN.
        return ratio == 1.3333334f ? MTCamera.AspectRatio.RATIO_4_3
                : ratio == 1.0f ? MTCamera.AspectRatio.RATIO_1_1 : MTCamera.AspectRatio.FULL_SCREEN;
    }

    /** The top menu switched the photo ratio: the preview takes it. */
    public void onPhotoRatioChanged() {
        // A fresh PreviewParams carries only the new aspect ratio, read from the photoRatio
        // setting at the time of the call.
        MTCamera.PreviewParams params = new MTCamera.PreviewParams();
        params.aspectRatio = getPhotoAspectRatio(com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getFloatValue());
        camera.setPreviewParams(params);
    }

    /** The preview size the opened camera uses, null before it opens. */
    @Nullable
    public MTCamera.Resolution getPreviewSize() {
        MTCamera.CameraParams params = camera.getCameraInfo();
        return params == null ? null : params.getCurrentPreviewSize();
    }

    /**
     * Takes a picture when the preview runs and no other capture is under way, after the delay
     * the top menu set (counted down over the preview).
     */
    public boolean takePicture() {
        // Refuses while a shot is pending, while the preview is stopped or while the camera is
        // busy, and returns false so the caller knows nothing started.
        if (takingPicture || !camera.isPreviewing() || camera.isCameraProcessing()) {
            return false;
        }
        // The flag is set before the countdown starts, so a second tap during the countdown is
        // refused too.
        takingPicture = true;
        CountdownController countdown = getCountdownController();
        // With no countdown controller, or a delay setting of 0, the picture is taken at once.
        if (countdown != null && com.renvozo.meitupic.camera.settings.CameraSettings.delayPhotograph.getIntValue() != 0) {
            // The picture call runs when the countdown ends, and takingPicture stays true
            // throughout.
            countdown.startCountdown(() -> camera.takeJpegPicture(true));
        } else {
            camera.takeJpegPicture(true);
        }
        // True means a picture was taken or scheduled, not that it succeeded.
        return true;
    }

    public MTCamera getCamera() {
        return camera;
    }

    /** Bit 4: an AR sticker is on the preview. */
    public int getFlags() {
        ActivityCamera activity = getCameraActivity(this);
        // Returns 4 when the host is ActivityCamera with a sticker enabled, else 0; no other bit
        // is ever set here.
        return activity != null && activity.isStickerEnabled() ? 4 : 0;
    }

    /** Called on the recorder's thread with each finished section's file. */
    public void onVideoRecorded(String path) {
        // The list is guarded by its own monitor because the recorder thread adds to it while
        // other callers read or remove.
        synchronized (recordedVideos) {
            recordedVideos.add(path);
        }
    }

    @Nullable
    @Override
    public VideoRecordController getVideoRecorder() {
        // Null until onBuildCamera creates the controller.
        return videoRecordController;
    }

    @Override
    public void removeVideoSection(String path) {
        synchronized (recordedVideos) {
            // Removes the first entry equal to the path; an unknown path leaves the list
            // unchanged.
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
            // Returns a copy made under the lock, so callers can iterate it while sections keep
            // arriving.
            return new ArrayList<>(recordedVideos);
        }
    }

    /** Starts a section that stops by itself after maxDuration ms. */
    public void startRecording(long maxDuration) {
        // The number of finished sections goes first, for example 2 after two recorded sections;
        // the controller must already exist.
        videoRecordController.startRecording(getRecordedVideos().size(), maxDuration);
    }

    /**
     * Like startRecording, needs the controller that onBuildCamera creates.
     */
    public void stopRecording() {
        videoRecordController.stopRecording();
    }

    public boolean isRecording() {
        return videoRecordController.isRecording();
    }

    /**
     * The programs that may keep the camera closed are listed under the tip, and a tapped one is
     * opened; with none listed the tip is a toast.
     */
    public void showPermissionTip(java.util.List<?> programs, int tip) {
        // A null or empty list shows the tip as a short toast and opens no dialog.
        if (programs == null || programs.isEmpty()) {
            android.widget.Toast.makeText(getActivity(), tip, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // Each entry is cast to SecurityProgram, so the list must hold only those, and names keep
        // the list's order.
        String[] names = new String[programs.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((MTCamera.SecurityProgram) programs.get(i)).getName();
        }
        // The click listener gets the same list, so a tapped item's index maps back to the program
        // whose name it shows, which handleItemClick opens.
        new PermissionDialog.Builder(getActivity()).setMessage(tip).setItems(names)
                .setItemClickListener(MaterialSelectionListener.create(this, programs)).create().show();
    }

    static void handleItemClick(CameraSettings owner, List<?> programs, int index) {
        // Starts the activity in the tapped program's intent; index is the position of the dialog
        // item.
        owner.startActivity(((MTCamera.SecurityProgram) programs.get(index)).getIntent());
    }

    @Nullable
    public CountdownController getCountdownController() {
        ActivityCamera activity = getCameraActivity(this);
        return activity == null ? null : activity.getCountdownController();
    }
}
