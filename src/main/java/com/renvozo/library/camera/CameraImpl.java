/*
 * Runs a camera's lifecycle on top of a StateCamera. When the host is created or started and
 * camera permission is held, it opens a camera chosen from the config. Once the camera is open, it
 * applies picture and preview size, flash, focus, zoom, stabilization and rotation. Switching
 * camera, changing aspect ratio and changing preview size all stop the preview first and then
 * continue in onPreviewStopped, onCameraClosed and onPreviewStarted, guided by atomic flags that
 * also make isCameraProcessing report busy. A preview cover on the MTCameraLayout hides the
 * preview during these steps and is hidden again after the first preview frame, while a
 * main-looper handler and an orientation listener add a post-start frame check and device rotation
 * for pictures.
 */
package com.renvozo.library.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.camera.base.CameraCapabilities;
import com.renvozo.library.camera.base.CameraEvent2;
import com.renvozo.library.camera.base.StateCamera;
import com.renvozo.library.camera.security.SecurityProgramsFinder;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.CameraParamUtils;
import com.renvozo.library.camera.util.CameraUtil;
import com.renvozo.library.camera.util.MTGestureDetector;
import com.renvozo.library.camera.util.MirrorUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class CameraImpl extends CameraBase {

    /**
     * Fallback order used when the configured focus mode is null or unsupported: the first entry
     * the opened camera supports wins, so a camera offering only AUTO and FIXED gets AUTO.
     */
    private static final MTCamera.FocusMode[] FOCUS_MODE_PRIORITY = new MTCamera.FocusMode[]{
            MTCamera.FocusMode.CONTINUOUS_PICTURE,
            MTCamera.FocusMode.AUTO,
            MTCamera.FocusMode.FIXED
    };

    /**
     * Set on every preview frame and cleared in onStartPreview, so the delayed check in
     * CameraHandler can tell whether any frame arrived after the preview began.
     */
    private final AtomicBoolean jpegReceived = new AtomicBoolean(false);
    /**
     * True from switchCamera until onSwitchCameraSuccess or onStop; while set, a preview stop
     * closes the camera and the close opens otherCameraId.
     */
    private final AtomicBoolean switchingCamera = new AtomicBoolean(false);
    /**
     * True while an aspect-ratio change is applied; cleared in finishSwitchAspectRatio or onStop,
     * and while set onPreviewStopped re-applies sizes and restarts preview.
     */
    private final AtomicBoolean switchingAspectRatio = new AtomicBoolean(false);
    /**
     * Raised by setPreviewParams before applying; lowered when the params are equal or null, when
     * the aspect ratio is unchanged, or when an aspect-ratio switch finishes.
     */
    private final AtomicBoolean previewParamsChanging = new AtomicBoolean(false);
    /**
     * Allows one first-frame dispatch per preview session: onPreviewFrame clears it when posting
     * onFirstFrameAvailable and onPreviewStopped sets it again.
     */
    private final AtomicBoolean firstFrameWaiting = new AtomicBoolean(true);
    /**
     * Switched by setFirstFrameCallbackEnabled; while false, onPreviewFrame never posts
     * onFirstFrameAvailable.
     */
    private final AtomicBoolean firstFrameEnabled = new AtomicBoolean(true);
    /**
     * True once onFirstFrameAvailable has run for the current preview; reset on open success and
     * on preview stop, and required before the cover is hidden.
     */
    private final AtomicBoolean firstFrameAvailable = new AtomicBoolean(false);
    /**
     * Marks a preview-size change in flight; cleared when the size is applied without a preview,
     * when the restarted preview begins, or on open success.
     */
    private final AtomicBoolean previewSizePending = new AtomicBoolean(false);
    /**
     * Cleared in onPause and set again on preview stop or camera close; updatePreviewCover shows
     * the cover only while it is true.
     */
    private final AtomicBoolean resumed = new AtomicBoolean(true);
    /**
     * Only consulted while switching camera, where it decides whether the cover is shown at all.
     */
    private boolean coverEnabled = true;
    /**
     * Set when onCreate asks for the camera and cleared when the open succeeds or fails, which
     * lets onStart open the camera again after a failure.
     */
    private boolean cameraStartRequested = false;

    private CameraHandler handler;
    private CameraContainer container;
    private StateCamera stateCamera;
    private OrientationListener orientationListener;
    private MTCameraLayout cameraLayout;
    private MTCamera.CameraConfig cameraConfig;
    /**
     * Current preview params; setPreviewParamsInternal replaces the reference, and
     * getPreviewParams hands out copies.
     */
    private MTCamera.PreviewParams previewParams = new MTCamera.PreviewParams();

    /**
     * Only one surface is bound: applySurface uses surfaceHolder when set and falls back to
     * surfaceTexture.
     */
    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;
    /**
     * Camera to open once the current one has closed during a switch; null when the other facing
     * has no camera.
     */
    private String otherCameraId;
    /**
     * Null until the first onCameraOpenSuccess; most size, mode and capture code reads it without
     * a check and relies on the camera having opened.
     */
    private CameraCapabilities capabilities;
    /**
     * Device rotation captured at takePicture, later copied into the picture result as
     * deviceOrientation.
     */
    private int pictureOrientation;
    /**
     * Custom XML of security programs; zero selects the bundled CameraResources list in
     * loadSecurityPrograms.
     */
    @XmlRes
    private int securityXmlRes;
    private List<MTCamera.SecurityProgram> securityPrograms = new ArrayList<>();
    private int layoutId;
    private MTGestureDetector extraGestureDetector;
    private boolean fpsEnabled;
    /**
     * True between onCameraOpenSuccess and onCameraClosed; the isXxxOpened methods require it
     * together with the StateCamera check.
     */
    private boolean cameraOpened;
    private boolean highlightScreen;
    /**
     * Size to apply in onPreviewStopped after setPreviewSize stopped a running preview.
     */
    private MTCamera.PreviewSize pendingPreviewSize;
    /**
     * Set per capture by takePicture; onTakePictureFinish restarts preview only when it is true.
     */
    private boolean restartPreviewAfterCapture;

    /**
     * Copies the options into fields; container must be non-null because its context is read here
     * for the orientation listener.
     */
    public CameraImpl(StateCamera stateCamera, MTCamera.CameraOptions options) {
        super(stateCamera);
        container = options.container;
        this.stateCamera = stateCamera;
        this.layoutId = options.cameraLayoutId;
        this.cameraConfig = options.cameraConfig;
        this.orientationListener = new OrientationListener(container.getContext());
        this.handler = new CameraHandler(this);
        this.fpsEnabled = options.fpsEnabled;
        this.extraGestureDetector = options.gestureDetector;
        this.securityXmlRes = options.securityProgramsXml;
        this.highlightScreen = options.highlightScreen;
        this.coverEnabled = options.previewCoverEnabled;
    }

    /**
     * Display orientation depends on both the opened camera's mounting and the activity's
     * rotation, so it is skipped when the container has no activity.
     */
    private void applyDisplayOrientation() {
        if (container.getActivity() != null) {
            int displayOrientation = CameraParamUtils.getDisplayOrientation(capabilities, container.getActivity());
            stateCamera.setDisplayOrientation(displayOrientation);
        }
    }

    private int getRotation() {
        return cameraConfig.configRotation();
    }

    private boolean isVideoStabilizationEnabled() {
        return cameraConfig.configVideoStabilization();
    }

    private int getZoom() {
        return cameraConfig.configZoom();
    }

    /**
     * The config edits a copy, so the current params stay intact until setPreviewParamsInternal
     * compares and swaps them; nothing happens before the camera opens.
     */
    private void initPreviewParams() {
        if (isCameraOpened()) {
            MTCamera.PreviewParams params = cameraConfig.configurePreview(previewParams.copy());
            CameraLog.debug("MTCameraImpl", "Initialize preview params: " + params);
            setPreviewParamsInternal(params);
        }
    }

    /**
     * Pushes the current params to the layout so its visible area follows margins and aspect
     * ratio; a missing layout is skipped.
     */
    private void refreshDisplayArea() {
        CameraLog.debug("MTCameraImpl", "Update display rect: " + previewParams);
        if (cameraLayout != null) {
            cameraLayout.setPreviewParams(previewParams);
            cameraLayout.updateDisplayArea();
        }
    }

    /**
     * Needs both cameraLayout and capabilities; the surface rect is recomputed from the preview
     * size the camera currently uses.
     */
    private void refreshSurfaceRect() {
        CameraLog.debug("MTCameraImpl", "Update surface rect.");
        cameraLayout.setPreviewSize(capabilities.getCurrentPreviewSize());
        cameraLayout.updateSurfaceRect();
    }

    /**
     * A null picture size from the config means keep the current one, so it counts as unchanged.
     */
    private boolean isPictureSizeChanged() {
        assert capabilities != null : "Camera info must not be null on config picture size.";
        MTCamera.PictureSize pictureSize = cameraConfig.configPictureSize(capabilities);
        if (pictureSize != null) {
            if (!pictureSize.equals(capabilities.getCurrentPictureSize())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null preview size from the config becomes 640x480, so a camera currently at 1280x720
     * reports a change even without a configured size.
     */
    private boolean isPreviewSizeChanged() {
        assert capabilities != null : "Camera info must not be null on config preview size.";
        MTCamera.PictureSize pictureSize = cameraConfig.configPictureSize(capabilities);
        MTCamera.PreviewSize previewSize = cameraConfig.configPreviewSize(capabilities, pictureSize);
        if (previewSize == null) {
            previewSize = new MTCamera.PreviewSize(640, 480);
        }
        if (!previewSize.equals(capabilities.getCurrentPreviewSize())) {
            CameraLog.debug("MTCameraImpl", "Preview size changed from "
                    + capabilities.getCurrentPreviewSize() + " to " + previewSize);
            return true;
        }
        return false;
    }

    /**
     * Returns the configured picture size only when it differs from the current one; otherwise
     * null is handed on to editParameters.
     */
    @Nullable
    private MTCamera.PictureSize getChangedPictureSize() {
        MTCamera.PictureSize pictureSize = cameraConfig.configPictureSize(capabilities);
        if (pictureSize != null) {
            if (!pictureSize.equals(capabilities.getCurrentPictureSize())) {
                return pictureSize;
            }
        }
        return null;
    }

    /**
     * The configured flash mode is used only if the camera lists it; otherwise null is returned
     * and no fallback is tried.
     */
    @Nullable
    private MTCamera.FlashMode getSupportedFlashMode() {
        MTCamera.FlashMode flashMode = cameraConfig.configFlashMode(capabilities);
        if (isFlashModeSupported(flashMode)) {
            return flashMode;
        } else {
            return null;
        }
    }

    /**
     * Example: config asks for CONTINUOUS_PICTURE on a camera listing only AUTO and FIXED, the
     * priority loop skips the first entry and returns AUTO; if none match, null.
     */
    @Nullable
    private MTCamera.FocusMode getSupportedFocusMode() {
        com.renvozo.library.camera.base.CameraCapabilities info = capabilities;
        MTCamera.FocusMode focusMode = cameraConfig.configFocusMode(info);
        if (focusMode == null || !isFocusModeSupported(focusMode)) {
            for (MTCamera.FocusMode fm : FOCUS_MODE_PRIORITY) {
                focusMode = fm;
                if (isFocusModeSupported(focusMode)) {
                    return focusMode;
                }
            }
            return null;
        } else {
            return focusMode;
        }
    }

    /**
     * The config picks a facing from what exists; a choice the device lacks falls back to front,
     * then back, so config BACK on a front-only device yields the front camera id.
     */
    @Nullable
    private String getCameraIdToOpen() {
        boolean backAvailable = stateCamera.hasBackFacingCamera();
        boolean frontAvailable = stateCamera.hasFrontFacingCamera();
        MTCamera.Facing facingToOpen = cameraConfig.configDefaultFacing(frontAvailable, backAvailable);
        if (facingToOpen == null) {
            if (frontAvailable) {
                facingToOpen = MTCamera.Facing.FRONT;
            } else if (backAvailable) {
                facingToOpen = MTCamera.Facing.BACK;
            }
        }
        if (facingToOpen == MTCamera.Facing.FRONT && frontAvailable) {
            return stateCamera.getFrontFacingCameraId();
        } else if (facingToOpen == MTCamera.Facing.BACK && backAvailable) {
            return stateCamera.getBackFacingCameraId();
        } else if (frontAvailable) {
            return stateCamera.getFrontFacingCameraId();
        } else if (backAvailable) {
            return stateCamera.getBackFacingCameraId();
        } else {
            return null;
        }
    }

    /**
     * Opens with a 5000 ms timeout and does nothing when no camera id is available.
     */
    private void openCamera() {
        String cameraId = getCameraIdToOpen();
        if (!TextUtils.isEmpty(cameraId)) {
            stateCamera.openCameraWithTimeout(cameraId, 5000);
        }
    }

    /**
     * Reports the found security programs when any were found; an empty list is reported as a
     * denial by unknown programs.
     */
    private void checkSecurityPrograms() {
        if (!loadSecurityPrograms().isEmpty()) {
            onSecurityProgramsChanged(securityPrograms);
        } else {
            onSecurityProgramsDenied();
        }
    }

    /**
     * Results are cached in securityPrograms, so the XML is parsed once; an empty result leaves
     * the list empty and a later call searches again.
     */
    private List<MTCamera.SecurityProgram> loadSecurityPrograms() {
        Context context = container.getContext();
        if (securityPrograms.isEmpty() && context != null) {
            SecurityProgramsFinder securityProgramsFinder = new SecurityProgramsFinder(context);
            if (securityXmlRes != 0) {
                List<MTCamera.SecurityProgram> securityProgramsResult
                        = securityProgramsFinder.findPrograms(securityXmlRes);
                if (securityProgramsResult != null) {
                    securityPrograms.addAll(securityProgramsResult);
                }
            } else {
                List<MTCamera.SecurityProgram> securityProgramsResult
                        = securityProgramsFinder.findPrograms(CameraResources.Xml.mtcamera_security_programs);
                if (securityProgramsResult != null) {
                    securityPrograms.addAll(securityProgramsResult);
                }
            }
        }
        return securityPrograms;
    }

    /**
     * During a camera switch the cover also needs coverEnabled; otherwise it is shown whenever the
     * host is resumed.
     */
    private void updatePreviewCover() {
        if (switchingCamera.get()) {
            if (resumed.get() && coverEnabled) {
                showPreviewCover();
            }
        } else {
            if (resumed.get()) {
                showPreviewCover();
            }
        }
    }

    /**
     * Posted to the main-looper handler; the delay is in milliseconds.
     */
    private void hidePreviewCoverDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePreviewCover();
            }
        }, delay);
    }

    /**
     * Only logs: with picture 4000x3000 (ratio 1.333) and preview 1920x1080 (1.778) the gap 0.444
     * exceeds 0.05 and a warning is written.
     */
    private void checkPictureRatio(MTCamera.CameraParams cameraParams) {
        if (cameraParams != null) {
            MTCamera.Resolution pictureSize = cameraParams.getCurrentPictureSize();
            MTCamera.Resolution previewSize = cameraParams.getCurrentPreviewSize();
            if (pictureSize != null && previewSize != null) {
                float pictureRatio = (float) pictureSize.width / pictureSize.height;
                float previewRatio = (float) previewSize.width / previewSize.height;
                if (Math.abs(pictureRatio - previewRatio) > 0.05f) {
                    CameraLog.warn("MTCameraImpl", "Picture size ratio [" + pictureSize + ", " + pictureRatio + "]"
                            + " must equal to preview size ratio [" + previewSize + ", " + previewRatio + "].");
                }
            }
        }
    }

    /**
     * The display area is always refreshed; only an aspect-ratio change goes on to resize the
     * camera, otherwise the changing flag is lowered at once.
     */
    private void onPreviewParamsChanged(@NonNull MTCamera.PreviewParams newParams,
                                        @NonNull MTCamera.PreviewParams oldParams) {
        CameraLog.debug("MTCameraImpl", "On preview params changed:\nNewParams: "
                + newParams + "\nOldParams: " + oldParams);
        refreshDisplayArea();
        if (!newParams.aspectRatio.equals(oldParams.aspectRatio)) {
            CameraLog.debug("MTCameraImpl", "Aspect ratio changed from "
                    + oldParams.aspectRatio + " to " + newParams.aspectRatio);
            switchAspectRatio(newParams.aspectRatio, oldParams.aspectRatio);
        } else {
            CameraLog.debug("MTCameraImpl", "Aspect ratio no changed.");
            previewParamsChanging.set(false);
        }
    }

    /**
     * Registers this object as the layout's callback; a null layout leaves the previous one in
     * place.
     */
    private void setCameraLayout(MTCameraLayout cameraLayout) {
        if (cameraLayout != null) {
            cameraLayout.setCameraLayoutCallback(this);
            this.cameraLayout = cameraLayout;
        }
    }

    /**
     * Message 0 is the frame check in CameraHandler, run 3500 ms later unless onPreviewStopped
     * removes it first.
     */
    private void scheduleTimeoutCheck() {
        handler.sendEmptyMessageDelayed(0, 3500);
    }

    private boolean hasCameraPermission() {
        Context context = container.getContext();
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same 640x480 fallback as isPreviewSizeChanged, but derived from the given picture size;
     * returns null when the camera already uses that preview size.
     */
    @Nullable
    private MTCamera.PreviewSize getPreviewSizeToApply(MTCamera.PictureSize pictureSizeToApply) {
        MTCamera.PreviewSize previewSizeToApply
                = cameraConfig.configPreviewSize(capabilities, pictureSizeToApply);
        if (previewSizeToApply == null) {
            previewSizeToApply = new MTCamera.PreviewSize(640, 480);
        }
        if (!previewSizeToApply.equals(capabilities.getCurrentPreviewSize())) {
            return previewSizeToApply;
        } else {
            return null;
        }
    }

    /**
     * A null or equal value must still lower previewParamsChanging, or isCameraProcessing would
     * stay true and block later calls.
     */
    private void setPreviewParamsInternal(MTCamera.PreviewParams paramsToSet) {
        if (paramsToSet != null && !previewParams.equals(paramsToSet)) {
            MTCamera.PreviewParams previewParamsOld = previewParams.copy();
            previewParams = paramsToSet;
            onPreviewParamsChanged(previewParams, previewParamsOld);
        } else {
            previewParamsChanging.set(false);
        }
    }

    protected void showPreviewCover() {
        CameraLog.debug("MTCameraImpl", "onShowPreviewCover() called");
        if (cameraLayout != null) {
            cameraLayout.showPreviewCover();
        }
    }

    protected void hidePreviewCover() {
        CameraLog.debug("MTCameraImpl", "onHidePreviewCover() called");
        if (cameraLayout != null) {
            cameraLayout.hidePreviewCover();
        }
    }

    protected CameraContainer getContainer() {
        return container;
    }

    /**
     * Called both when a surface arrives and when the camera opens, so the surface is bound by
     * whichever of the two happens last.
     */
    protected void applySurface() {
        if (stateCamera.canSetSurface()) {
            if (surfaceHolder != null) {
                stateCamera.setPreviewDisplay(surfaceHolder);
            } else if (surfaceTexture != null) {
                stateCamera.setPreviewSurface(surfaceTexture);
            }
        }
    }

    /**
     * The field is cleared whether or not StateCamera can take a surface right now; only the
     * detach call depends on it.
     */
    protected void releaseSurface() {
        if (surfaceHolder != null) {
            surfaceHolder = null;
            if (stateCamera.canSetSurface()) {
                stateCamera.setPreviewDisplay(null);
            }
        } else if (surfaceTexture != null) {
            surfaceTexture = null;
            if (stateCamera.canSetSurface()) {
                stateCamera.setPreviewSurface(null);
            }
        }
    }

    /**
     * Only valid once the camera is prepared or active, because capabilities must hold the opened
     * camera's data.
     */
    protected void configAspectRatio() {
        if (stateCamera.isPreparedOrActive()) {
            assert capabilities != null : "Camera info must not be null on config aspect ratio.";
            capabilities.setAspectRatio(previewParams.aspectRatio);
        }
    }

    @Nullable
    public MTCamera.CameraParams getCameraInfo() {
        return capabilities;
    }

    /**
     * Capture needs no pending switch, resize or params change and a capturable StateCamera.
     */
    public boolean canTakePicture() {
        return !isCameraProcessing() && stateCamera.isCapturable();
    }

    @CallSuper
    protected void onCameraPermissionGranted() {
        CameraLog.debug("MTCameraImpl", "Camera permission has been granted at runtime.");
        CameraLog.debug("MTCameraImpl", "Open camera on permission granted.");
        // Opening only from IDLE avoids a second open when the camera is already opening or open.
        if (stateCamera.getState() == StateCamera.CameraState.IDLE) {
            openCamera();
        }
    }

    /**
     * Uses the last index holding CAMERA and acts only from API 23, where runtime permissions
     * exist.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionIndex = -1;
        for (int i = 0; i < permissions.length; ++i) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                permissionIndex = i;
            }
        }
        if (permissionIndex != -1 && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                }
            }
        }
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surface) {
        CameraLog.debug("MTCameraImpl", "onSurfaceChanged() called with: surface = [" + surface + "]");
        this.surfaceTexture = surface;
        applySurface();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CameraLog.debug("MTCameraImpl", "onCreate() called with: savedInstanceState = ["
                + savedInstanceState + "]");

        // Only when the system brightness mode is automatic is this window set to 0.7 of full
        // brightness; manual mode is left alone.
        if (container.getActivity() != null && highlightScreen) {
            CameraLog.debug("MTCameraImpl", "Highlight screen.");
            Window window = container.getActivity().getWindow();
            int mode = Settings.System.getInt(container.getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.screenBrightness = 0.7f;
                window.setAttributes(params);
            }
        }

        // The camera open starts before the layout is set up; for non-activity containers the
        // layout is set up in onViewCreated instead.
        onCreate(container, savedInstanceState);
        if (container.isActivityContainer()) {
            MTCameraLayout cameraLayout = (MTCameraLayout) container.findView(layoutId);
            setCameraLayout(cameraLayout);
            onCreateLayout(container, cameraLayout, savedInstanceState);
        }
    }

    @Override
    public void setSurface(SurfaceHolder surface) {
        CameraLog.debug("MTCameraImpl", "onSurfaceChanged() called with: surface = [" + surface + "]");
        this.surfaceHolder = surface;
        applySurface();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        MTCameraLayout cameraLayout = (MTCameraLayout) container.findView(layoutId);
        setCameraLayout(cameraLayout);
        onCreateLayout(container, cameraLayout, savedInstanceState);
    }

    /**
     * position is used as the cover-hide delay in milliseconds, and the cover stays up unless
     * preview runs and a frame has been seen.
     */
    protected void finishSwitchAspectRatio(@NonNull MTCamera.AspectRatio aspectRatio, int position) {
        switchingAspectRatio.set(false);
        previewParamsChanging.set(false);
        if (isPreviewing() && isFirstFrameAvailable()) {
            hidePreviewCoverDelayed(position);
        }
        CameraLog.debug("MTCameraImpl", "----------------------- Switch Aspect Ratio Finish ------------------------");
    }

    /**
     * Applies the new ratio to capabilities, then decides whether a preview restart is needed to
     * change sizes.
     */
    protected void switchAspectRatio(@NonNull MTCamera.AspectRatio newAspectRatio, @NonNull MTCamera.AspectRatio oldAspectRatio) {
        if (isCameraOpened()) {
            CameraLog.debug("MTCameraImpl", "----------------------- Switch Aspect Ratio Start ------------------------");
            CameraLog.debug("MTCameraImpl", "Switch aspect ratio from " + oldAspectRatio + " to " + newAspectRatio);
            switchingAspectRatio.set(true);
            configAspectRatio();
            boolean previewSizeChanged = isPreviewSizeChanged();
            boolean pictureSizeChanged = isPictureSizeChanged();
            prepareAspectRatioSwitch(oldAspectRatio, previewSizeChanged, pictureSizeChanged);
            // Size changes need a stopped preview: onPreviewStopped applies the sizes and
            // restarts, and the first frame then ends the switch; with no preview, the flag stays
            // set until a first frame or onStop.
            if (isPreviewing() && (previewSizeChanged || pictureSizeChanged)) {
                stateCamera.stopPreview();
            } else if (isPreviewing()) {
                // With unchanged sizes only the on-screen surface may move, so the switch ends
                // here with a 100 ms cover delay.
                if (cameraLayout.isSurfaceRectChanged()) {
                    refreshSurfaceRect();
                }
                finishSwitchAspectRatio(newAspectRatio, 100);
            }
        } else {
            CameraLog.warn("MTCameraImpl", "Failed to switch aspect ratio for camera is not opened.");
        }
    }

    /**
     * The cover is shown only when the visible surface or a size will change.
     */
    protected void prepareAspectRatioSwitch(@NonNull MTCamera.AspectRatio oldAspectRatio, boolean previewSizeChanged, boolean pictureSizeChanged) {
        if (cameraLayout.isSurfaceRectChanged() || previewSizeChanged || pictureSizeChanged) {
            updatePreviewCover();
        }
    }

    @Override
    public void onCameraError(MTCamera.CameraError error) {
        super.onCameraError(error);
        // A failure to read camera info also triggers the security-program check.
        if (error == MTCamera.CameraError.FAILED_TO_GET_CAMERA_INFO) {
            checkSecurityPrograms();
        }
    }

    @Override
    public void onJpegPictureTaken(MTCamera.PictureResult outputData) {
        // On one device model with the front camera, only the JPEG bounds are decoded; a picture
        // whose area differs from the current picture size leaves the result without mirror,
        // rotation or crop data.
        if ("GN151".equalsIgnoreCase(Build.MODEL) && isFrontFacingCameraOpened()) {
            if (outputData.data != null) {
                final InputStream in = new ByteArrayInputStream(outputData.data);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, new Rect(), options);

                MTCamera.Resolution pictureSize = capabilities.getCurrentPictureSize();
                assert pictureSize != null;
                // Areas are compared, so 4000x3000 and 3000x4000 both pass.
                if (pictureSize.width * pictureSize.height != options.outWidth * options.outHeight) {
                    return;
                }
            }
        }
        Context context = container.getContext();
        if (context != null) {
            // Mirror and rotation depend on whether the front camera took the shot and on the
            // sensor orientation.
            outputData.mirror = MirrorUtils.isAutoMirrorEnabled(context, capabilities.getFacing() == MTCamera.Facing.FRONT);
            outputData.rotation =
                    MirrorUtils.getJpegOrientation(context
                            , outputData.data
                            , capabilities.getFacing() == MTCamera.Facing.FRONT
                            , capabilities.getOrientation()
                    );
        } else {
            outputData.mirror = false;
            outputData.rotation = 0;
            CameraLog.error("MTCameraImpl", "Failed to init mirror flag and rotation as context is null.");
        }
        // The EXIF value is derived from rotation and mirror, while originalExifOrientation keeps
        // what the JPEG itself carries.
        outputData.exifOrientation = MirrorUtils.toExifOrientation(outputData.rotation, outputData.mirror);
        outputData.originalExifOrientation = MirrorUtils.readExifOrientation(outputData.data);
        outputData.aspectRatio = capabilities.getAspectRatio();
        outputData.deviceOrientation = pictureOrientation;

        // The crop rect starts as the display rect on the surface and has its axes swapped for
        // portrait-like orientations.
        RectF displayRect = cameraLayout.getDisplayRectOnSurface();
        // Switch display orientation to picture orientation
        int result = CameraUtil.getImageOrientation(context, capabilities.getFacing());
        // CameraUtil.getImageOrientation can return either a Surface-style index (1, 2, 3) or
        // degrees; indexes are scaled to degrees here, so 1 becomes 90 and 3 becomes 270, while 0
        // or a value already in degrees is left as is.
        if (result == 1 || result == 2 || result == 3) {
            result *= 90;
        }
        // Example: result 90 and deviceOrientation 180 give 270, so the rect is transposed.
        int displayOrientation = (result + outputData.deviceOrientation) % 360;
        if (displayOrientation != 0 && displayOrientation != 180) {
            // Transposes the rect: left 0, top 100, right 1080, bottom 1500 becomes left 100, top
            // 0, right 1500, bottom 1080.
            displayRect = new RectF(displayRect.top, displayRect.left, displayRect.bottom, displayRect.right);
        } else {
            // A new rect with the same bounds, so outputData does not share the object returned by
            // the layout.
            displayRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
        }
        outputData.cropRect = displayRect;
        CameraLog.debug("MTCameraImpl", "On jpeg picture taken: " + outputData);
    }

    @Override
    public void setPreviewParams(MTCamera.PreviewParams previewParams) {
        // Synchronized on this like switchCamera, so the processing check and the flag update
        // happen together.
        synchronized (this) {
            boolean processing = isCameraProcessing();
            boolean previewing = isPreviewing();
            if (!processing && previewing) {
                // Full screen ignores margins: each nonzero margin of the passed object is set to
                // 0 in place.
                if (previewParams != null && previewParams.aspectRatio == MTCamera.AspectRatio.FULL_SCREEN) {
                    if (previewParams.previewMarginTop != 0) {
                        previewParams.previewMarginTop = 0;
                        CameraLog.warn("MTCameraImpl", "Rest preview margin top 0.");
                    }
                    if (previewParams.previewMarginBottom != 0) {
                        previewParams.previewMarginBottom = 0;
                        CameraLog.warn("MTCameraImpl", "Rest preview margin bottom 0.");
                    }
                    if (previewParams.previewMarginLeft != 0) {
                        previewParams.previewMarginLeft = 0;
                        CameraLog.warn("MTCameraImpl", "Rest preview margin left 0.");
                    }
                    if (previewParams.previewMarginRight != 0) {
                        previewParams.previewMarginRight = 0;
                        CameraLog.warn("MTCameraImpl", "Rest preview margin right 0.");
                    }
                }
                CameraLog.debug("MTCameraImpl", "Set preview params: " + previewParams);
                // Raised before applying so isCameraProcessing reports busy through any
                // aspect-ratio switch this starts.
                previewParamsChanging.set(true);
                setPreviewParamsInternal(previewParams);
            } else {
                CameraLog.warn("MTCameraImpl", "Failed to set preview params: "
                        + "isCameraProcessing = " + processing + "; "
                        + "isPreviewing = " + previewing);
            }
        }
    }

    /**
     * A new size is applied directly when no preview runs; otherwise preview is stopped and the
     * size is applied in onPreviewStopped.
     */
    @Override
    public void setPreviewSize(MTCamera.PreviewSize previewSize) {
        if (isCameraProcessing()) {
            CameraLog.warn("MTCameraImpl", "Can't set preview size for camera is busy.");
        } else if (!isCameraOpened()) {
            CameraLog.warn("MTCameraImpl", "Can't set preview size for camera is not opened.");
        } else if (capabilities == null) {
            CameraLog.warn("MTCameraImpl", "Can't set preview size for opened camera info is null.");
        } else {
            MTCamera.Resolution currentPreviewSize = capabilities.getCurrentPreviewSize();
            if (currentPreviewSize != null && currentPreviewSize.equals(previewSize)) {
                CameraLog.warn("MTCameraImpl", "Can't set preview size for preview size not changed.");
            } else {
                previewSizePending.set(true);
                // The cover hides the stop; onPreviewStopped applies pendingPreviewSize and
                // restarts, and onPreviewStarted lowers the pending flag.
                if (isPreviewing()) {
                    updatePreviewCover();
                    pendingPreviewSize = previewSize;
                    stateCamera.stopPreview();
                } else {
                    // No preview is running, so the size is applied at once and the flag lowered
                    // here.
                    stateCamera.editParameters().setPreviewSize(previewSize).apply();
                    previewSizePending.set(false);
                    checkPictureRatio(capabilities);
                }
            }
        }
    }

    @Override
    public void onCameraClosed(CameraEvent2 camera) {
        // During a switch the close is the midpoint, and the other camera is opened now.
        if (switchingCamera.get() && !TextUtils.isEmpty(otherCameraId)) {
            CameraLog.debug("MTCameraImpl", "Open the other one camera.");
            stateCamera.openCameraWithTimeout(otherCameraId, 5000);
        } else {
            // Outside a switch, layout animations are turned off until preview starts again.
            cameraLayout.setAnimEnabled(false);
        }
        cameraOpened = false;
        resumed.set(true);
        updatePreviewCover();
    }

    @Override
    public void onCameraOpenFailed(CameraEvent2 camera, @NonNull MTCamera.CameraError error) {
        // Clearing the request lets a later onStart try again; permission and open errors are
        // checked against security programs. CameraHandler also calls this on a failed frame
        // check.
        cameraStartRequested = false;
        switch (error) {
            case CAMERA_PERMISSION_DENIED:
            case OPEN_CAMERA_ERROR:
                checkSecurityPrograms();
                break;
        }
    }

    @Override
    public void onCameraOpenSuccess(CameraEvent2 camera, @NonNull CameraCapabilities capabilities) {
        // capabilities must be set before anything below, since every following step reads it.
        cameraOpened = true;
        cameraStartRequested = false;
        this.capabilities = capabilities;
        // Preview params come before configAspectRatio so capabilities gets the configured ratio,
        // and the sizes chosen next follow that ratio.
        initPreviewParams();
        configAspectRatio();
        applyDisplayOrientation();
        applySurface();

        MTCamera.PictureSize pictureSizeToApply = getChangedPictureSize();
        MTCamera.PreviewSize previewSizeToApply = getPreviewSizeToApply(pictureSizeToApply);
        MTCamera.FlashMode supportedFlashMode = getSupportedFlashMode();
        MTCamera.FocusMode supportedFocusMode = getSupportedFocusMode();
        int zoomSizeToApply = getZoom();
        boolean videoStabilizationEnabled = isVideoStabilizationEnabled();
        int rotation = getRotation();
        // All parameters go in one edit; the picture size and preview size may be null when they
        // are unchanged.
        stateCamera.editParameters()
                .setPictureSize(pictureSizeToApply)
                .setPreviewSize(previewSizeToApply)
                .setFlashMode(supportedFlashMode)
                .setFocusMode(supportedFocusMode)
                .setZoom(zoomSizeToApply)
                .setVideoStabilization(videoStabilizationEnabled)
                .setRotation(rotation)
                .apply();

        // The layout learns the camera is open, then sizes its surface from the applied preview
        // size.
        cameraLayout.setCameraOpened(true);
        refreshSurfaceRect();
        Context context = container.getContext();
        if (context != null) {
            // Supported sizes are stored per facing through CameraUtil when a context exists.
            CameraUtil.setSupportedPictureSizes(context, capabilities.getFacing(), capabilities.getPictureSizes());
            CameraUtil.setSupportedPreviewSizes(context, capabilities.getFacing(), capabilities.getPreviewSizes());
        }
        // A fresh camera has shown no frame and has no pending resize.
        firstFrameAvailable.set(false);
        previewSizePending.set(false);
    }

    /**
     * Opens at creation only when permission is already held; otherwise onCameraPermissionGranted
     * or onStart will try later.
     */
    @CallSuper
    @MainThread
    protected void onCreate(CameraContainer container, @Nullable Bundle savedInstanceState) {
        if (hasCameraPermission()) {
            CameraLog.debug("MTCameraImpl", "Open camera onCreate");
            cameraStartRequested = true;
            openCamera();
        } else {
            CameraLog.warn("MTCameraImpl", "Failed to open camera on start "
                    + "due to camera permission denied at runtime.");
        }
    }

    /**
     * The layout gets the config's view of the params before the camera opens, so the display area
     * is sized from the start.
     */
    protected void onCreateLayout(@NonNull CameraContainer container,
                               @NonNull MTCameraLayout cameraLayout,
                               Bundle savedInstanceState) {
        cameraLayout.setFpsEnabled(fpsEnabled);
        cameraLayout.setExtraGestureDetector(extraGestureDetector);
        cameraLayout.setPreviewParams(cameraConfig.configurePreview(previewParams.copy()));
        cameraLayout.updateDisplayArea();
    }

    /**
     * Base behaviour only logs; subclasses can override to react.
     */
    protected void onSecurityProgramsChanged(@NonNull List<MTCamera.SecurityProgram> securityPrograms) {
        CameraLog.warn("MTCameraImpl", "Doubtful security programs: " + securityPrograms);
    }

    /**
     * Focus is triggered only while previewing or already focusing.
     */
    @Override
    public void autoFocus(List<MTCamera.Face> newFaces, List<MTCamera.Face> changedFaces) {
        if (stateCamera.isPreviewingOrFocusing()) {
            stateCamera.triggerAutoFocus(newFaces, changedFaces);
        }
    }

    @Override
    public void takeJpegPicture(boolean needByte) {
        takePicture(needByte, false);
    }

    /**
     * Records the rotation from the orientation listener and turns it into the image rotation for
     * the opened camera; when capture isn't allowed onCaptureFailed runs.
     */
    public void takePicture(boolean needByte, boolean needRestartPreview) {
        if (canTakePicture()) {
            assert orientationListener != null : "Orientation updater must not be null on take picture.";
            assert capabilities != null : "Opened camera info must not be null on take picture.";
            if (stateCamera.isCapturable()) {
                restartPreviewAfterCapture = needRestartPreview;
                pictureOrientation = orientationListener.getLastRotation();
                int imageRotation = CameraParamUtils.getCorrectedRotation(capabilities, pictureOrientation);
                stateCamera.takePicture(imageRotation, false, needByte);
            }
        } else {
            CameraLog.warn("MTCameraImpl", "Current camera state is not allow to take jpeg picture.");
            onCaptureFailed();
        }
    }

    /**
     * Runs per frame; the first frame of each preview is posted to the main thread once, while the
     * frame flag is set every time.
     */
    @Override
    public void onPreviewFrame(byte[] data) {
        jpegReceived.set(true);
        if (firstFrameEnabled.get() && firstFrameWaiting.get()) {
            firstFrameWaiting.set(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFirstFrameAvailable();
                }
            });
        }
    }

    /**
     * Busy if any switch, resize or params change is under way or StateCamera itself is busy.
     */
    @Override
    public boolean isCameraProcessing() {
        return previewSizePending.get()
                || previewParamsChanging.get()
                || switchingCamera.get()
                || switchingAspectRatio.get()
                || previewSizePending.get()
                || stateCamera.isBusy();
    }

    /**
     * Returns the apply result with no camera state check.
     */
    @Override
    public boolean setZoom(int zoom) {
        boolean result = false;
        if (stateCamera.editParameters().setZoom(zoom).apply()) {
            result = true;
        }
        return result;
    }

    /**
     * Flash changes are refused until the camera is ready for preview and during a camera or
     * aspect-ratio switch.
     */
    @Override
    public boolean setFlashMode(MTCamera.FlashMode flashMode) {
        if (!stateCamera.isReadyForPreview()
                || switchingCamera.get()
                || switchingAspectRatio.get()) {
            CameraLog.warn("MTCameraImpl", "Current camera state is not allow to set flash mode.");
            return false;
        }
        boolean result = false;
        if (stateCamera.editParameters().setFlashMode(flashMode).apply()) {
            result = true;
        }
        return result;
    }

    /**
     * Same fallback as getSupportedFocusMode; returns false when the camera is idle or opening or
     * supports none of the fallback modes.
     */
    @Override
    public boolean setFocusMode(MTCamera.FocusMode focusMode) {
        boolean result = false;
        if (stateCamera.isNotIdleOrOpening()) {
            if (focusMode == null || !isFocusModeSupported(focusMode)) {
                for (MTCamera.FocusMode fm : FOCUS_MODE_PRIORITY) {
                    if (isFocusModeSupported(fm)) {
                        return stateCamera.editParameters().setFocusMode(fm).apply();
                    }
                }
            } else {
                result = stateCamera.editParameters().setFocusMode(focusMode).apply();
            }
        }
        return result;
    }

    @Override
    @MainThread
    public void onStart() {
        CameraLog.debug("MTCameraImpl", "onStart() called");
        // Shows the cover while resumed before any open happens.
        updatePreviewCover();
        // Skips opening when onCreate(container, state) already requested it and no result has come
        // back yet, so the camera is not opened twice.
        if (!cameraStartRequested) {
            if (hasCameraPermission()) {
                CameraLog.debug("MTCameraImpl", "Open camera onStart");
                openCamera();
            } else {
                CameraLog.warn("MTCameraImpl", "Failed to open camera on start "
                        + "due to camera permission denied at runtime.");
            }
        }
    }

    /**
     * Hook that receives every known raw angle from 0 to 359; empty here.
     */
    protected void onOrientationDegreesChanged(int degrees) {
    }

    /**
     * Stores the given texture so the texture branch of releaseSurface can clear it and detach it
     * from the camera.
     */
    @Override
    public void releaseSurfaceTexture(SurfaceTexture surface) {
        CameraLog.debug("MTCameraImpl", "onSurfaceDestroyed() called with: surface = [" + surface + "]");
        this.surfaceTexture = surface;
        releaseSurface();
    }

    /**
     * Nothing is saved into the bundle.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        CameraLog.debug("MTCameraImpl", "onSaveInstanceState() called with: outState = [" + bundle + "]");
    }

    @Override
    public void releaseSurface(SurfaceHolder surface) {
        super.releaseSurface(surface);
        CameraLog.debug("MTCameraImpl", "onSurfaceDestroyed() called with: surface = [" + surface + "]");
        this.surfaceHolder = surface;
        releaseSurface();
    }

    /**
     * Keeps the layout's surface rect matched to the size the camera now uses.
     */
    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize size) {
        CameraLog.debug("MTCameraImpl", "On preview size changed: " + size);
        cameraLayout.setPreviewSize(size);
        cameraLayout.updateSurfaceRect();
    }

    /**
     * Clearing the frame flag here means the delayed check only counts frames from this preview
     * session.
     */
    @Override
    public void onStartPreview(CameraEvent2 camera) {
        jpegReceived.set(false);
        assert capabilities != null : "Opened camera info must not be null before start preview.";
        checkPictureRatio(capabilities);
    }

    @Override
    void setFirstFrameCallbackEnabled(boolean enabled) {
        firstFrameEnabled.set(enabled);
    }

    /**
     * Restarts preview only when the camera is prepared, for example after onPause stopped it.
     */
    @Override
    public void onResume() {
        CameraLog.debug("MTCameraImpl", "onResume() called");
        orientationListener.enable();
        if (stateCamera.isPrepared()) {
            stateCamera.startPreview();
        }
    }

    /**
     * Hook for snapped rotations 0, 90, 180 or 270; empty here.
     */
    protected void onRotationChanged(int rotation) {
        // Do nothing
    }

    /**
     * A restart after a switch finishes the switch, a restart after a resize lowers the resize
     * flag, and only a plain start schedules the frame check.
     */
    @Override
    public void onPreviewStarted(CameraEvent2 camera) {
        if (switchingCamera.get()) {
            onSwitchCameraSuccess();
        } else if (previewSizePending.get()) {
            previewSizePending.set(false);
            checkPictureRatio(capabilities);
        } else {
            scheduleTimeoutCheck();
        }
        cameraLayout.setAnimEnabled(true);
    }

    /**
     * False whenever no camera has opened yet.
     */
    public boolean isFlashModeSupported(MTCamera.FlashMode flashMode) {
        return capabilities != null && CameraParamUtils.isSupported(flashMode, capabilities.getFlashModes());
    }

    public boolean isFocusModeSupported(MTCamera.FocusMode focusMode) {
        return capabilities != null && CameraParamUtils.isSupported(focusMode, capabilities.getSupportedFocusModes());
    }

    /**
     * resumed is lowered before stopping, but onPreviewStopped sets it to true again.
     */
    @Override
    public void onPause() {
        CameraLog.debug("MTCameraImpl", "onPause() called");
        orientationListener.disable();
        resumed.set(false);
        stateCamera.stopPreview();
    }

    @Override
    public void onStopPreview(CameraEvent2 camera) {
        super.onStopPreview(camera);
    }

    /**
     * Clearing the switch flags first stops onCameraClosed from opening the other camera while the
     * host is stopping.
     */
    @Override
    @MainThread
    public void onStop() {
        CameraLog.debug("MTCameraImpl", "onStop() called");
        switchingCamera.set(false);
        switchingAspectRatio.set(false);
        stateCamera.cancelAutoFocus();
        stateCamera.closeCamera();
        updatePreviewCover();
    }

    /**
     * Central continuation after a stop: the first-frame state is re-armed and any frame check is
     * cancelled before choosing the next step.
     */
    @Override
    public void onPreviewStopped(CameraEvent2 camera) {
        super.onPreviewStopped(camera);
        firstFrameWaiting.set(true);
        firstFrameAvailable.set(false);
        resumed.set(true);
        handler.removeMessages(0);
        // A switch continues by closing, and onCameraClosed opens the other camera.
        if (switchingCamera.get()) {
            stateCamera.closeCamera();
        } else if (switchingAspectRatio.get()) {
            // The new aspect ratio is already in capabilities, so the sizes derived here follow it
            // before preview restarts.
            MTCamera.PictureSize pictureSizeToApply = getChangedPictureSize();
            MTCamera.PreviewSize previewSizeToApply = getPreviewSizeToApply(pictureSizeToApply);
            stateCamera.editParameters()
                    .setPictureSize(pictureSizeToApply)
                    .setPreviewSize(previewSizeToApply)
                    .apply();
            refreshSurfaceRect();
            stateCamera.startPreview();
        } else if (previewSizePending.get() && pendingPreviewSize != null) {
            stateCamera.editParameters().setPreviewSize(pendingPreviewSize).apply();
            stateCamera.startPreview();
        }
    }

    /**
     * Releases the StateCamera; nothing else is reset.
     */
    @Override
    public void onDestroy() {
        CameraLog.debug("MTCameraImpl", "onDestroy() called");
        stateCamera.release();
    }

    /**
     * Starts preview as soon as StateCamera reports it is prepared.
     */
    @Override
    public void onReadyToStartPreview(CameraEvent2 camera) {
        if (stateCamera.isPrepared()) {
            stateCamera.startPreview();
        }
    }

    @Override
    public void switchCamera() {
        synchronized (this) {
            if (!isPreviewing() || isCameraProcessing()) {
                CameraLog.warn("MTCameraImpl", "You must start preview before switch camera.");
            } else if (!isCameraProcessing()) {
                switchingCamera.set(false);
                otherCameraId = null;
                if (stateCamera.isFrontFacingCameraOpened() && stateCamera.hasBackFacingCamera()) {
                    otherCameraId = stateCamera.getBackFacingCameraId();
                } else if (stateCamera.isBackFacingCameraOpened() && stateCamera.hasFrontFacingCamera()) {
                    otherCameraId = stateCamera.getFrontFacingCameraId();
                }
                if (!TextUtils.isEmpty(otherCameraId)) {
                    onSwitchCameraStart();
                    CameraLog.debug("MTCameraImpl", "----------------------- Switch Camera Start ------------------------");
                    CameraLog.debug("MTCameraImpl", "Switch camera from front facing to back facing.");
                    switchingCamera.set(true);
                    CameraLog.debug("MTCameraImpl", "Close current opened camera.");
                    // A running preview is stopped so onPreviewStopped closes the camera;
                    // otherwise the camera is closed directly.
                    if (stateCamera.isPreviewing()) {
                        stateCamera.stopPreview();
                    } else {
                        stateCamera.closeCamera();
                    }
                }
            } else {
                CameraLog.warn("MTCameraImpl", "Failed to switch camera for camera is processing.");
            }
        }
    }

    @Override
    public boolean isPreviewing() {
        return stateCamera.isPreviewing();
    }

    @Override
    public boolean isFirstFrameAvailable() {
        return firstFrameAvailable.get();
    }

    /**
     * Both the StateCamera facing and this object's open flag must agree.
     */
    @Override
    public boolean isBackFacingCameraOpened() {
        return stateCamera.isBackFacingCameraOpened() && cameraOpened;
    }

    @Override
    public boolean isFrontFacingCameraOpened() {
        return stateCamera.isFrontFacingCameraOpened() && cameraOpened;
    }

    @Override
    public boolean isCameraOpened() {
        return stateCamera.isCameraOpened() && cameraOpened;
    }

    /**
     * A copy, so callers cannot change the live params.
     */
    @Override
    public MTCamera.PreviewParams getPreviewParams() {
        return previewParams.copy();
    }

    /**
     * Runs onFirstFrameAvailable only if no first frame has been seen for the current preview.
     */
    @Override
    void dispatchFirstFrameAvailable() {
        if (!firstFrameAvailable.get()) {
            onFirstFrameAvailable();
        }
    }

    /**
     * Preview restarts after capture only when takePicture asked for it.
     */
    @Override
    public void onTakePictureFinish() {
        if (restartPreviewAfterCapture) {
            stateCamera.startPreview();
        }
    }

    @Override
    public void onAutoFocusStart() {

    }

    @Override
    public void onAutoFocusSuccess() {

    }

    @Override
    public void onAutoFocusFailed() {
        // Do nothing
    }

    @Override
    public void onAutoFocusCanceled() {
        // Do nothing
    }

    protected void onSwitchCameraStart() {

    }

    /**
     * Reached from onPreviewStarted once the new camera is previewing.
     */
    protected void onSwitchCameraSuccess() {
        switchingCamera.set(false);
        CameraLog.debug("MTCameraImpl", "Switch camera success.");
        CameraLog.debug("MTCameraImpl", "----------------------- Switch Camera Finish ------------------------");
    }

    /**
     * Base behaviour only logs; subclasses can override.
     */
    protected void onSecurityProgramsDenied() {
        CameraLog.warn("MTCameraImpl", "Camera permission denied by unknown security programs.");
    }

    /**
     * Marks the frame and ends any aspect-ratio switch; the cover is hidden after 50 ms during a
     * ratio switch and at once otherwise.
     */
    protected void onFirstFrameAvailable() {
        CameraLog.debug("MTCameraImpl", "On first frame available.");
        firstFrameAvailable.set(true);
        if (switchingAspectRatio.get()) {
            finishSwitchAspectRatio(capabilities.getAspectRatio(), 50);
        } else {
            finishSwitchAspectRatio(capabilities.getAspectRatio(), 0);
        }
    }

    // The layout's gestures reach the camera's own: a tap ends a touch (tap to focus), a fling,
    // a scroll and the finger's release are told as they are.
    @Override
    public boolean onTap2(android.view.MotionEvent e, android.view.MotionEvent upEvent) {
        onTouchEnd(e, upEvent, true);
        return false;
    }

    @Override
    public boolean onFling2(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
        return onFling(e1, e2);
    }

    @Override
    public boolean onScroll2(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY) {
        return onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onMajorFingerUp2(android.view.MotionEvent e) {
        onTouchUp(e);
        return false;
    }

    /**
     * Runs on the main looper and holds the camera weakly, so a delayed message never keeps it
     * alive and is dropped if it was collected.
     */
    private static class CameraHandler extends Handler {

        private WeakReference<CameraImpl> cameraRef;

        public CameraHandler(CameraImpl camera) {
            super(Looper.getMainLooper());
            cameraRef = new WeakReference<>(camera);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraImpl camera = cameraRef.get();
            if (camera != null) {
                switch (msg.what) {
                    // Message 0 is the frame check: preview is running, yet no frame arrived
                    // within 3500 ms, and a particular package is installed, so the failure is
                    // reported as a permission denial.
                    case 0: {
                        StateCamera stateCamera = camera.stateCamera;
                        Context context = camera.container.getContext();
                        boolean jpegReceived = camera.jpegReceived.get();
                        if (context != null
                                && stateCamera != null
                                && stateCamera.isPreviewing()
                                && !jpegReceived
                                && CameraParamUtils.isPackageInstalled(context, "com.iqoo.secure")
                                ) {
                            CameraLog.warn("MTCameraImpl", "Failed to open camera, "
                                    + "maybe the camera permission is denied.");
                            camera.onCameraOpenFailed(stateCamera, MTCamera.CameraError.CAMERA_PERMISSION_DENIED);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Tracks device rotation snapped to right angles for takePicture and forwards raw and snapped
     * angles to the hooks.
     */
    private class OrientationListener extends OrientationEventListener {

        private int lastRotation;

        public OrientationListener(Context context) {
            super(context);
        }

        /**
         * Each right angle has a band, and the 10-degree gaps between bands keep the last value:
         * 45 keeps the previous rotation, 60 gives 90, 330 gives 0.
         */
        private int mapOrientation(int orientation, int lastRotation) {
            if ((orientation >= 0 && orientation <= 40) || (orientation < 360 && orientation >= 320)) {
                return 0;
            } else if (orientation >= 50 && orientation <= 130) {
                return 90;
            } else if (orientation >= 140 && orientation <= 220) {
                return 180;
            } else if (orientation >= 230 && orientation <= 310) {
                return 270;
            }
            return lastRotation;
        }

        public int getLastRotation() {
            return lastRotation;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown orientation, reported when the device lies flat, is ignored; the rotation
            // hook fires only on change, the degrees hook on every event.
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                int newOrientation = mapOrientation(orientation, lastRotation);
                if (lastRotation != newOrientation) {
                    lastRotation = newOrientation;
                    CameraImpl.this.onRotationChanged(newOrientation);
                }
                CameraImpl.this.onOrientationDegreesChanged(orientation);
            }
        }
    }
}
