/*
 * Defines the camera contract that a host screen drives, together with the types around it.
 * Builder gathers listeners, config and components into a CameraOptions. build() wraps a
 * BaseCamera in a StateCamera, hands that and the options to CameraEventDispatcher, then gives
 * every component the container's context, the dispatcher and the shared component list. The host
 * then forwards its lifecycle calls, components pass preview surfaces in and out, and events reach
 * the listener classes. Listener methods do nothing by default, so a host overrides only what it
 * needs.
 */
package com.renvozo.library.camera;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renvozo.library.camera.base.BaseCamera;
import com.renvozo.library.camera.base.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera a host screen builds with {@link Builder}. The host forwards its lifecycle to it,
 * components hand it their preview surface, and it reports camera events to the components and
 * to the listeners set on the builder. {@link CameraEventDispatcher} is the implementation.
 */
public abstract class MTCamera {

    // Host lifecycle.

    public abstract void onCreate(@Nullable Bundle savedInstanceState);

    public abstract void onViewCreated(View view, @Nullable Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(@NonNull Bundle outState);

    public abstract void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    // Preview surfaces, handed over by components.

    public abstract void setSurface(SurfaceHolder holder);

    public abstract void setSurfaceTexture(SurfaceTexture surfaceTexture);

    public abstract void releaseSurface(SurfaceHolder holder);

    public abstract void releaseSurfaceTexture(SurfaceTexture surfaceTexture);

    // Camera operations.

    public abstract void switchCamera();

    public abstract boolean setFlashMode(FlashMode flashMode);

    public abstract boolean setFocusMode(FocusMode focusMode);

    public abstract boolean setZoom(int zoom);

    public abstract void autoFocus(List<Face> focusAreas, List<Face> meteringAreas);

    public abstract void takeJpegPicture(boolean needByte);

    public abstract void setPreviewParams(PreviewParams previewParams);

    public abstract void setPreviewSize(PreviewSize previewSize);

    /**
     * These two methods are package-private and abstract, so only a class in this package, such as
     * CameraEventDispatcher, can be a concrete MTCamera. Code elsewhere reaches the first-frame
     * dispatch only through the public release().
     */
    abstract void setFirstFrameCallbackEnabled(boolean enabled);

    abstract void dispatchFirstFrameAvailable();

    /**
     * A component that draws the preview itself (MTCameraPreviewManager) calls this through
     * MTCameraComponent.onRelease when its first frame is drawn; the camera's own first-frame
     * signal is off while such a component runs.
     */
    public void release() {
        dispatchFirstFrameAvailable();
    }

    // Camera state.

    public abstract boolean isPreviewing();

    public abstract boolean isCameraOpened();

    public abstract boolean isCameraProcessing();

    public abstract boolean isFirstFrameAvailable();

    public abstract boolean isFrontFacingCameraOpened();

    public abstract boolean isBackFacingCameraOpened();

    @Nullable
    public abstract CameraParams getCameraInfo();

    public abstract PreviewParams getPreviewParams();

    // Hooks of CameraEventDispatcher that nothing in the camera raises yet.

    protected void onPostStart() {
    }

    protected void onPostStop() {
    }

    protected void onPreDestroy() {
    }

    protected void onCameraPaused() {
    }

    protected void setDisplayRotation(int rotation) {
    }

    /**
     * The gesture hooks from onTap onward have the same names and parameters as GestureListener's.
     * onGenericMotion has no counterpart there, and GestureListener adds onCreateLayout, onZoom,
     * onStop, onBackPressed, onTouch and onMajorFingerDown.
     */
    public void onTap(PointF point, MotionEvent event) {
    }

    public void onTouchEnd(MotionEvent firstDown, MotionEvent lastUp, boolean inTap) {
    }

    public void onTouchUp(MotionEvent event) {
    }

    /**
     * The boolean hooks all return false unless a subclass overrides them.
     */
    public boolean onGenericMotion(MotionEvent event) {
        return false;
    }

    public boolean onFling(MotionEvent firstDown, MotionEvent lastEvent) {
        return false;
    }

    public boolean onMultiTouch(MotionEvent primaryDown, MotionEvent secondaryDown, MotionEvent current) {
        return false;
    }

    public boolean onScale(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    public boolean onScaleBegin(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    public boolean onScaleEnd(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    public boolean onRotate(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    public boolean onRotateEnd(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
        return false;
    }

    public boolean onScroll(MotionEvent firstDown, MotionEvent lastEvent, float distanceX, float distanceY) {
        return false;
    }

    public boolean onScrollBegin(MotionEvent firstDown, MotionEvent lastEvent, float distanceX, float distanceY) {
        return false;
    }

    public boolean onTouchCancel(MotionEvent event) {
        return false;
    }

    public boolean onLongPress(MotionEvent event) {
        return false;
    }

    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    public boolean onHover(MotionEvent event) {
        return false;
    }

    public boolean onSingleTap(MotionEvent event) {
        return false;
    }

    public void onContainerAttached() {
    }

    public void onContainerDetached() {
    }

    public void onRestoreState(@NonNull Bundle savedState) {
    }

    /**
     * Builds the camera for an Activity or Fragment container whose layout holds an
     * {@link MTCameraLayout} with the given id.
     */
    public static class Builder {
        /**
         * Each builder has one options object: every setter writes into it, and build() passes it
         * whole to the camera. Calling build() again therefore reuses the same listeners and the
         * same component list.
         */
        private final CameraOptions options = new CameraOptions();

        /**
         * The container is wrapped in a CameraContainer whose getContext() later supplies the
         * context for the BaseCamera and for every component. cameraLayoutId is only stored here.
         */
        public Builder(Object container, Class<?> surfaceClass, int cameraLayoutId) {
            options.container = new CameraContainer(container);
            options.cameraLayoutId = cameraLayoutId;
        }

        public Builder setCameraConfig(CameraConfig cameraConfig) {
            options.cameraConfig = cameraConfig;
            return this;
        }

        /**
         * Each setter replaces the listener held before, so only the last one of each kind is
         * kept, and passing null clears it. Each setter returns the builder for chaining. Note the
         * field names: this setter fills captureListener, and setPreviewStartCallback fills
         * stateListener.
         */
        public Builder setPictureTakenCallback(CaptureListener listener) {
            options.captureListener = listener;
            return this;
        }

        public Builder setPreviewStartCallback(StateListener listener) {
            options.stateListener = listener;
            return this;
        }

        public Builder setJpegListener(JpegListener listener) {
            options.jpegListener = listener;
            return this;
        }

        public Builder setGestureListener(GestureListener listener) {
            options.gestureListener = listener;
            return this;
        }

        public Builder setZoomListener(ZoomListener listener) {
            options.zoomListener = listener;
            return this;
        }

        public Builder setSecurityListener(SecurityListener listener) {
            options.securityListener = listener;
            return this;
        }

        /**
         * Components are kept in the order they are added, and the same component can be added
         * twice. build() wires them in that order.
         */
        public Builder addComponent(MTCameraComponent component) {
            options.plugins.add(component);
            return this;
        }

        public MTCamera build() {
            // The dispatcher wraps the StateCamera, which wraps the BaseCamera. The host and the
            // components receive only the dispatcher, never the StateCamera beneath it.
            StateCamera stateCamera = new StateCamera(new BaseCamera(options.container.getContext()));
            // The dispatcher is created before the loop, so when its constructor runs, the
            // components do not yet have a context or a camera.
            MTCamera camera = new CameraEventDispatcher(stateCamera, options);
            for (MTCameraComponent component : options.plugins) {
                component.setContext(options.container.getContext());
                component.setCamera(camera);
                // Every component gets the builder's own list, with itself included, after its
                // context and camera are set.
                component.setComponents(options.plugins);
            }
            return camera;
        }
    }

    /**
     * What a {@link Builder} collects for the camera it builds.
     */
    static class CameraOptions {
        CameraContainer container;
        int cameraLayoutId;
        /**
         * The default config is an empty anonymous subclass, so every CameraConfig default
         * applies: no facing preference, preview params unchanged, flash OFF, zoom 0, rotation 0
         * and no video stabilization.
         */
        CameraConfig cameraConfig = new CameraConfig() {
        };
        /**
         * Builder has no setter for this field or for gestureDetector, securityProgramsXml,
         * highlightScreen, previewCoverEnabled, previewListener and releaseListener. Through
         * Builder they keep these defaults: false, null, 0, false, true, null and null.
         */
        boolean fpsEnabled;
        MTGestureDetector gestureDetector;
        int securityProgramsXml;
        boolean highlightScreen;
        boolean previewCoverEnabled = true;
        /**
         * Filled by Builder.addComponent, and handed as this same list to each component in
         * build().
         */
        List<MTCameraComponent> plugins = new ArrayList<>();
        StateListener stateListener;
        CaptureListener captureListener;
        JpegListener jpegListener;
        PreviewListener previewListener;
        GestureListener gestureListener;
        ZoomListener zoomListener;
        SecurityListener securityListener;
        ReleaseListener releaseListener;
    }

    /**
     * The choices the camera asks for when it opens. A null answer leaves the camera's default.
     */
    public abstract static class CameraConfig {
        @Nullable
        protected Facing configDefaultFacing(boolean hasFrontCamera, boolean hasBackCamera) {
            return null;
        }

        /**
         * Unlike the other config methods, this one must return a non-null PreviewParams. The
         * default hands back the same object it was given, unchanged.
         */
        protected PreviewParams configurePreview(@NonNull PreviewParams params) {
            return params;
        }

        @Nullable
        protected PictureSize configPictureSize(@NonNull CameraParams cameraParams) {
            return null;
        }

        @Nullable
        protected PreviewSize configPreviewSize(@NonNull CameraParams cameraParams, @Nullable PictureSize pictureSize) {
            return null;
        }

        @Nullable
        protected FlashMode configFlashMode(@NonNull CameraParams cameraParams) {
            // This is the one default that is not null: flash is set to OFF explicitly rather than
            // left as the camera had it.
            return FlashMode.OFF;
        }

        @Nullable
        protected FocusMode configFocusMode(@NonNull CameraParams cameraParams) {
            return null;
        }

        /**
         * Zoom and rotation default to 0, and stabilization defaults to false. These three return
         * primitives, so unlike the nullable methods they cannot leave the choice open.
         */
        protected int configZoom() {
            return 0;
        }

        protected int configRotation() {
            return 0;
        }

        protected boolean configVideoStabilization() {
            return false;
        }
    }

    public enum Facing {
        FRONT, BACK, EXTERNAL
    }

    /**
     * Flash modes; toString gives the android.hardware.Camera parameter value.
     */
    public enum FlashMode {
        /**
         * name() and toString() differ: OFF.name() is "OFF" while OFF.toString() is "off". Use
         * get() rather than valueOf() to map a parameter string back to a constant.
         */
        OFF("off"), AUTO("auto"), ON("on"), TORCH("torch");

        private final String value;

        FlashMode(String value) {
            this.value = value;
        }

        @Nullable
        public static FlashMode get(String value) {
            for (FlashMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Focus modes; toString gives the android.hardware.Camera parameter value.
     */
    public enum FocusMode {
        AUTO("auto"), CONTINUOUS_PICTURE("continuous-picture"), CONTINUOUS_VIDEO("continuous-video"), FIXED("fixed");

        private final String value;

        FocusMode(String value) {
            this.value = value;
        }

        @Nullable
        public static FocusMode get(String value) {
            for (FocusMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Preview aspect ratios; value() is the long side over the short side. FULL_SCREEN takes the
     * sides of the camera layout.
     */
    public enum AspectRatio {
        /**
         * The sides are not final, and each constant is a single shared instance. Calling
         * setLongSide or setShortSide therefore changes the ratio for every holder of that
         * constant.
         */
        FULL_SCREEN(0, 0), RATIO_4_3(4, 3), RATIO_1_1(1, 1);

        private int longSide;
        private int shortSide;

        AspectRatio(int longSide, int shortSide) {
            this.longSide = longSide;
            this.shortSide = shortSide;
        }

        /**
         * Uses float division: RATIO_4_3 gives 1.3333334 and RATIO_1_1 gives 1.0. FULL_SCREEN,
         * with its initial 0 and 0, gives NaN rather than throwing, and a long side over a zero
         * short side gives Infinity.
         */
        public float value() {
            return (float) longSide / shortSide;
        }

        public void setLongSide(int longSide) {
            this.longSide = longSide;
        }

        public void setShortSide(int shortSide) {
            this.shortSide = shortSide;
        }
    }

    public enum CameraError {
        FAILED_TO_GET_CAMERA_INFO,
        CAMERA_PERMISSION_DENIED,
        OPEN_CAMERA_ERROR,
        OPEN_CAMERA_TIMEOUT,
        CLOSE_CAMERA_ERROR,
        SET_SURFACE_ERROR,
        INIT_CAMERA_PARAMETERS_ERROR,
        START_PREVIEW_ERROR,
        STOP_PREVIEW_ERROR,
        TRIGGER_AUTO_FOCUS_ERROR
    }

    /**
     * A size in pixels; sizes are equal when width and height are.
     */
    public static class Resolution {
        public final int width;
        public final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Resolution && ((Resolution) o).width == width && ((Resolution) o).height == height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /**
     * The subclasses add nothing but a type, so a preview size and a picture size cannot be passed
     * in place of each other.
     */
    public static class PreviewSize extends Resolution {
        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    public static class PictureSize extends Resolution {
        public PictureSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * A focus or metering area in android.hardware.Camera.Area coordinates (-1000 to 1000).
     */
    public static class Face {
        public final int weight;
        /**
         * The Rect is kept as passed, not copied, so later changes the caller makes to it show up
         * here.
         */
        public final Rect rect;

        public Face(int weight, Rect rect) {
            this.weight = weight;
            this.rect = rect;
        }
    }

    /**
     * Where the preview sits in the camera layout.
     */
    public static class PreviewParams {
        public AspectRatio aspectRatio = AspectRatio.FULL_SCREEN;
        public int previewMarginTop;
        public int previewMarginBottom;
        public int previewMarginLeft;
        public int previewMarginRight;
        public int offsetX;
        public int offsetY;
        public int alignment;
        public int surfaceAlignment;

        /**
         * All fields are primitives or an enum, so the copy shares nothing with the original. A
         * field added to this class must also be added here, in equals and in toString.
         */
        public PreviewParams copy() {
            PreviewParams params = new PreviewParams();
            params.aspectRatio = aspectRatio;
            params.previewMarginTop = previewMarginTop;
            params.previewMarginBottom = previewMarginBottom;
            params.previewMarginLeft = previewMarginLeft;
            params.previewMarginRight = previewMarginRight;
            params.offsetX = offsetX;
            params.offsetY = offsetY;
            params.alignment = alignment;
            params.surfaceAlignment = surfaceAlignment;
            return params;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PreviewParams)) {
                return false;
            }
            PreviewParams p = (PreviewParams) o;
            return aspectRatio == p.aspectRatio && previewMarginTop == p.previewMarginTop
                    && previewMarginBottom == p.previewMarginBottom && previewMarginLeft == p.previewMarginLeft
                    && previewMarginRight == p.previewMarginRight && offsetX == p.offsetX && offsetY == p.offsetY
                    && alignment == p.alignment && surfaceAlignment == p.surfaceAlignment;
        }

        @Override
        public int hashCode() {
            // Hashes the toString text, which lists all nine fields that equals compares, so equal
            // params give equal hashes. This holds only as long as toString keeps every compared
            // field.
            return toString().hashCode();
        }

        @Override
        public String toString() {
            // Margins print in left, top, right, bottom order. The defaults print as
            // PreviewParams{aspectRatio=FULL_SCREEN, margins=0,0,0,0, offset=0,0, alignment=0,
            // surfaceAlignment=0}.
            return "PreviewParams{aspectRatio=" + aspectRatio + ", margins=" + previewMarginLeft + "," + previewMarginTop
                    + "," + previewMarginRight + "," + previewMarginBottom + ", offset=" + offsetX + "," + offsetY
                    + ", alignment=" + alignment + ", surfaceAlignment=" + surfaceAlignment + "}";
        }
    }

    /**
     * A taken picture: the JPEG bytes and how to show them.
     */
    public static class PictureResult {
        public byte[] data;
        public boolean mirror;
        public int rotation;
        public int exifOrientation;
        public int originalExifOrientation;
        public int deviceOrientation;
        public AspectRatio aspectRatio;
        public RectF cropRect;

        @Override
        public String toString() {
            // Prints the byte count rather than the bytes, and 0 when data is null, so a logged
            // result stays short.
            return "PictureResult{bytes=" + (data == null ? 0 : data.length) + ", mirror=" + mirror + ", rotation="
                    + rotation + ", exifOrientation=" + exifOrientation + ", originalExifOrientation="
                    + originalExifOrientation + ", deviceOrientation=" + deviceOrientation + ", aspectRatio="
                    + aspectRatio + ", cropRect=" + cropRect + "}";
        }
    }

    /**
     * An installed program that may block the camera, found by SecurityProgramsFinder.
     */
    public static class SecurityProgram {
        /**
         * All fields are final and set only by the constructor. brand, manufacturer, type and
         * value have no getters and can be read only through toString.
         */
        private final String name;
        private final Intent intent;
        private final int versionCode;
        private final String versionName;
        private final String packageName;
        private final String brand;
        private final String manufacturer;
        private final String type;
        private final String value;

        public SecurityProgram(String name, Intent intent, int versionCode, String versionName, String packageName,
                               String brand, String manufacturer, String type, String value) {
            this.name = name;
            this.intent = intent;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.packageName = packageName;
            this.brand = brand;
            this.manufacturer = manufacturer;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Intent getIntent() {
            return intent;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getPackageName() {
            return packageName;
        }

        @Override
        public String toString() {
            return "SecurityProgram{name=" + name + ", packageName=" + packageName + ", version=" + versionName
                    + ", brand=" + brand + ", manufacturer=" + manufacturer + ", type=" + type + ", value=" + value + "}";
        }
    }

    /**
     * What is known about the opened camera.
     */
    public interface CameraInfo {
        String getCameraId();

        Facing getFacing();

        int getOrientation();

        int getDisplayOrientation();

        int getRotation();

        boolean isFlashSupported();

        boolean isFocusSupported();

        boolean isZoomSupported();

        int getMaxZoom();

        int getZoom();

        List<PreviewSize> getPreviewSizes();

        List<PictureSize> getPictureSizes();

        List<FlashMode> getFlashModes();

        List<FocusMode> getSupportedFocusModes();

        @Nullable
        FlashMode getFlashMode();

        @Nullable
        FocusMode getFocusMode();

        @Nullable
        PreviewSize getCurrentPreviewSize();

        @Nullable
        PictureSize getCurrentPictureSize();

        @Nullable
        AspectRatio getAspectRatio();
    }

    /**
     * Adds nothing to CameraInfo. It is the type that the listener callbacks and the CameraConfig
     * size, flash and focus methods receive.
     */
    public interface CameraParams extends CameraInfo {
    }

    /**
     * Camera state changes, told to the host.
     */
    public abstract static class StateListener {
        /**
         * These methods are protected, which in Java also grants access within this package, so
         * CameraEventDispatcher can call them. Code in other packages reaches them only by
         * subclassing. onCameraInfoReady alone is public.
         */
        protected void onCameraAttached(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraOpened(@NonNull MTCamera camera, @NonNull CameraParams params) {
        }

        /** The opened camera's parameters are ready, after onCameraOpened. */
        public void onCameraInfoReady(@NonNull MTCamera camera, @NonNull CameraParams params) {
        }

        /** The preview is about to stop. */
        protected void onBeforeStopPreview(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraError(@NonNull MTCamera camera, @NonNull CameraError error) {
        }

        protected void onCameraErrorCleared(@NonNull MTCamera camera, @NonNull CameraError error) {
        }

        protected void onCameraPaused(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraPreviewStarted(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraStarted(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraStopped(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraReleased(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraClosed(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        /**
         * The last four callbacks carry only the new value, not the camera or its params.
         */
        protected void onAspectRatioChanged(@NonNull AspectRatio aspectRatio) {
        }

        protected void onAspectRatioSelected(@NonNull AspectRatio aspectRatio) {
        }

        protected void onFlashModeChanged(@NonNull FlashMode flashMode) {
        }

        protected void onFocusModeChanged(@NonNull FocusMode focusMode) {
        }
    }

    /**
     * Picture taking, told to the host.
     */
    public abstract static class CaptureListener {
        protected void onCameraPictureStarted(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onPictureTaken(@NonNull MTCamera camera, @NonNull CameraParams params, @NonNull PictureResult result) {
        }

        protected void onCameraPreviewStopped(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraSwitched(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }
    }

    /**
     * Auto focus, told to the host.
     */
    public abstract static class PreviewListener {
        protected void onCameraPictureStopped(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraFocusChanged(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraFocusLost(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }

        protected void onCameraPictureTaken(@NonNull MTCamera camera, @Nullable CameraParams params) {
        }
    }

    /**
     * Preview frames, told to the host on the camera's callback thread.
     */
    public abstract static class JpegListener {
        protected void onPostStart() {
        }

        /**
         * Here info is nullable and typed as CameraInfo, not CameraParams as in the other
         * callbacks.
         */
        protected void onPictureData(@NonNull MTCamera camera, @Nullable CameraInfo info, byte[] data) {
        }
    }

    /**
     * onCreateLayout receives the MTCameraLayout, and onZoom, onStop and onBackPressed are handed
     * the MTGestureDetector. The boolean methods return false unless overridden.
     */
    public abstract static class GestureListener {
        protected void onCreateLayout(@NonNull MTCameraLayout layout) {
        }

        protected void onTap(PointF point, MotionEvent event) {
        }

        protected void onTouchEnd(MotionEvent firstDown, MotionEvent lastUp, boolean inTap) {
        }

        protected void onTouchUp(MotionEvent event) {
        }

        protected void onZoom(MTGestureDetector detector) {
        }

        protected void onStop(MTGestureDetector detector) {
        }

        protected boolean onBackPressed(MTGestureDetector detector) {
            return false;
        }

        protected boolean onTouch(MotionEvent event) {
            return false;
        }

        protected boolean onFling(MotionEvent firstDown, MotionEvent lastEvent) {
            return false;
        }

        protected boolean onMultiTouch(MotionEvent primaryDown, MotionEvent secondaryDown, MotionEvent current) {
            return false;
        }

        protected boolean onScale(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
            return false;
        }

        protected boolean onScaleBegin(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
            return false;
        }

        protected boolean onScaleEnd(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
            return false;
        }

        protected boolean onRotate(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
            return false;
        }

        protected boolean onRotateEnd(MotionEvent firstDown, MotionEvent lastEvent, float focusX, float focusY) {
            return false;
        }

        protected boolean onScroll(MotionEvent firstDown, MotionEvent lastEvent, float distanceX, float distanceY) {
            return false;
        }

        protected boolean onScrollBegin(MotionEvent firstDown, MotionEvent lastEvent, float distanceX, float distanceY) {
            return false;
        }

        protected boolean onTouchCancel(MotionEvent event) {
            return false;
        }

        protected boolean onLongPress(MotionEvent event) {
            return false;
        }

        protected boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        protected boolean onHover(MotionEvent event) {
            return false;
        }

        protected boolean onSingleTap(MotionEvent event) {
            return false;
        }

        protected boolean onMajorFingerDown(MotionEvent event) {
            return false;
        }
    }

    public abstract static class ZoomListener {
        /**
         * Every method has an empty default, so a subclass overrides only the updates it needs.
         */
        protected void setOrientation(int orientation) {
        }

        protected void setDisplayRotation(int rotation) {
        }

        /** The camera took a new zoom level. */
        protected void onZoomLevelChanged(int level) {
        }
    }

    public abstract static class SecurityListener {
        /**
         * The camera could not open and no listed security program was found.
         */
        protected void onStart() {
        }

        /**
         * Receives SecurityProgram entries whose toString lists every field, including brand,
         * manufacturer, type and value, which have no getters.
         */
        protected void onSecurityProgramsChanged(@NonNull List<SecurityProgram> programs) {
        }
    }

    public abstract static class ReleaseListener {
        protected void onRelease() {
        }
    }
}
