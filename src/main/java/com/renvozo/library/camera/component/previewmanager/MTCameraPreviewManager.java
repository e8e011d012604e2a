/*
 * Connects an MTCamera to a PreviewRenderer and carries each preview frame through detection, GPU
 * processing and capture. onCreate builds the renderer from the PreviewConfig and registers inner
 * adapters on it. Camera bytes from onPictureData go to renderer.submitFrame. The renderer's
 * detector callback reaches handleFrame, which runs face and aux detection and returns a FrameSlot
 * from resultPool. onPreviewData reads the slot in ModifierParams, hands face and aux results on,
 * recycles the slot and runs the enabled FrameProcessor chain. captureFramesScaled asks the
 * renderer for bitmaps and posts the rotated, scaled results to the main thread. Most public
 * methods use the renderer, so onCreate must run first.
 */
package com.renvozo.library.camera.component.previewmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.DoubleBuffer;
import com.renvozo.flycamera.FrameCallbacks;
import com.renvozo.flycamera.FrameSlot;
import com.renvozo.flycamera.PreviewCallbacks;
import com.renvozo.library.camera.CameraBitmapUtils;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.FrameRateCounter;
import com.renvozo.library.camera.util.ObjectPool;
import com.renvozo.timing.TimeSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FrameRateListener because fpsCounter is constructed with this instance as its
 * listener, so rendered-frame rate changes arrive in onFpsChanged.
 */
public class MTCameraPreviewManager extends MTCameraComponent implements FrameRateCounter.FrameRateListener {

    private static final String TAG = "MTCameraPreviewManager";

    private static final TextureModeEnum defaultTextureMode = TextureModeEnum.TEXTURE_MODE_OES;
    /**
     * Used both as the field's initial value and as the Builder's default, so a manager built
     * without setOrientationMode follows the display rotation.
     */
    private static final OrientationModeEnum defaultOrientationMode = OrientationModeEnum.ORIENTATION_AUTO;

    private boolean mScaledForCapture = false;
    /**
     * Starts true so the first call to applyProcessors builds enabledProcessors; setProcessors and
     * invalidateProcessorList set it again.
     */
    private boolean listDirty = true;
    /**
     * Snapshot of the processors whose isEnabled returned true at the last rebuild, kept in array
     * order; releaseProcessors sets it to null.
     */
    private List<FrameProcessor> enabledProcessors = new ArrayList<>();
    /**
     * Last non-empty array passed to setProcessors; it is only read when listDirty triggers a
     * rebuild.
     */
    private FrameProcessor[] processors;
    /**
     * Candidates for the point in the chain where frame rotation is applied; the last enabled one
     * wins.
     */
    private FrameProcessor[] priorityProcessors;
    /**
     * Index into enabledProcessors after which applyFrameRotation runs; -2 means it runs before
     * the first processor instead.
     */
    private int callbackIndex = -2;
    /**
     * When true, updatePriorityIndex recomputes callbackIndex on the next frame; a list rebuild
     * always sets it.
     */
    private boolean priorityDirty = true;

    /**
     * Holds two GL texture names that notifyGlDestroyed deletes together with glDeleteTextures(2,
     * ...).
     */
    private int[] textureIds = null;
    private int textureWidth = 0;
    private int textureHeight = 0;
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    /**
     * FaceData copies are taken here in detectFaces on the detector thread and given back in
     * onPreviewData once copied into latestFaceData.
     */
    private ObjectPool<FaceData> faceDataPool = new ObjectPool<>(4);
    /**
     * One long-lived instance that receives each frame's face data, so the detector's
     * onFaceDataReady always gets the same object rather than a pooled one.
     */
    private FaceData latestFaceData = new FaceData();
    /**
     * FrameSlots carrying FrameExtras payloads; handleFrame takes one per detected frame and
     * onPreviewData returns it.
     */
    private ObjectPool<FrameSlot> resultPool = new ObjectPool<>(4);
    @NonNull
    private final List<GlLifecycleListener> glListeners = new ArrayList<>(10);
    @NonNull
    private final List<CaptureListener> captureCallbacks = new ArrayList<>(10);
    @NonNull
    private final List<SurfaceListener> surfaceListeners = new ArrayList<>(10);
    @NonNull
    private final List<RawFrameListener> frameCallbacks = new ArrayList<>(10);
    @NonNull
    private final List<PreviewResultListener> resultListeners = new ArrayList<>(10);
    /**
     * All camera surface calls, capture results and fps reports are posted here so they run on the
     * main looper.
     */
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every use is null-checked, so with no detector set frames skip face detection and captures
     * carry null face data.
     */
    @Nullable
    private FaceDetector2 faceDetector;
    /**
     * Receives the frame rate from onFpsChanged on the main thread, despite the field name.
     */
    private TimestampListener timestampListener;
    /**
     * Last surface texture size pushed by applyPreviewScale; setting it to null forces the next
     * applyPreviewScale to push a size again.
     */
    private MTCamera.PreviewSize previewSize;
    private PreviewConfig previewConfig;
    /**
     * The scale requested by the caller; capture temporarily switches to 1.0 and restores this
     * value afterwards.
     */
    private float previewScale = 1.0F;
    private PreviewRenderer renderer;
    private OrientationModeEnum orientationMode = defaultOrientationMode;
    /**
     * Rotation in degrees given to the renderer: the fixed mode or display rotation plus 90,
     * modulo 360; also returned by getExecutor.
     */
    private int orientation2;
    /**
     * Ticked once per rendered frame in onPreviewData; its rate changes come back to this class.
     */
    private final FrameRateCounter fpsCounter = new FrameRateCounter(this, null);
    /**
     * Ticked once per camera frame in onPictureData and has no listener; its value only goes to
     * the layout.
     */
    private final FrameRateCounter inputFpsCounter = new FrameRateCounter(null, null);
    private YuvFrameListener rawFrameCallback;
    private ImageFrameListener imageFrameCallback;
    private CaptureCallback captureCallback;
    private AudioManager audioManager;
    private VolumeController volumeController;
    private AuxProcessor auxProcessor;

    /**
     * Only copies configuration; renderer, volumeController and audioManager are created in
     * onCreate, so calls that use them before that fail.
     */
    private MTCameraPreviewManager(Builder builder) {
        this.previewConfig = builder.previewConfig;
        this.previewScale = builder.previewScale;
        this.timestampListener = builder.timestampListener;
        this.orientationMode = builder.orientationMode;
        this.captureCallback = builder.captureCallback;
    }

    private void muteShutterSound() {
        // Mutes only when the notification stream is not already silent; both objects come from
        // onCreate.
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            volumeController.mute(0);
        }
    }

    /**
     * Copies the detector's result into a pooled FaceData so the slot owns its instance; returns
     * null when there is no detector, detection is off or the detector found nothing.
     */
    @WorkerThread
    private FaceData detectFaces(byte[] bytes, int width, int height, float scale) {
        FaceData result = null;
        if (faceDetector != null && faceDetector.isDetectEnabled()) {
            final FaceData source = faceDetector.detectFaces(bytes, width, height, scale);
            if (source != null) {
                result = obtainFaceData();
                source.copyTo(result);
            }
        }
        return result;
    }

    @WorkerThread
    private Object runAuxProcessor(byte[] buf, int w, int h) {
        if (auxProcessor != null && auxProcessor.isAuxEnabled()) {
            return auxProcessor.processAux(buf, w, h);
        }
        return null;
    }

    private void recycleFaceData(FaceData data) {
        if (data != null) {
            faceDataPool.release(data);
        }
    }

    @WorkerThread
    private void notifyFaceData(FaceData data, PreviewCallbacks.ModifierParams params) {
        if (faceDetector != null) {
            final MTCamera.CameraInfo info = getCameraInfo();
            assert info != null;

            final MTCamera.Facing facing = info.getFacing();
            faceDetector.onFaceDataReady(data, params.bytes, params.width, params.height, params.size, facing);
        }
    }

    /**
     * Runs once per rendered frame after the face data is handled. The list and priority index are
     * refreshed first, so changes made through setProcessors or setPriorityProcessors take effect
     * on the next frame. An empty list runs nothing and makes no rotation call.
     */
    private void applyProcessors(DoubleBuffer buffer) {
        refreshProcessorList();
        updatePriorityIndex();
        final int size = enabledProcessors.size();
        for (int i = 0; i < size; i++) {
            // With no enabled priority processor (callbackIndex -2), the rotation is given the
            // input texture before any processing.
            if (i == 0 && callbackIndex == -2) {
                applyFrameRotation(buffer.getCurrentTexture());
            }
            // Each processor gets both framebuffers, the current texture and the spare result
            // texture, and returns the id of whichever texture holds its output.
            final int processedTexture = enabledProcessors.get(i)
                    .process(buffer.getFbo0(), buffer.getFbo1(),
                            buffer.getCurrentTexture(), buffer.getResultTexture(),
                            buffer.getTextureWidth(), buffer.getTextureHeight());
            // Tells the buffer which texture now holds the image, so getCurrentTexture for the
            // next processor returns that output.
            buffer.onResultTexture(processedTexture);
            // Example: three enabled processors and callbackIndex 1 give the rotation the output
            // of processor 1; if callbackIndex is 2 (the last), no rotation call happens that
            // frame.
            if (i == callbackIndex && i != size - 1) {
                applyFrameRotation(buffer.getCurrentTexture());
            }
        }
    }

    private void recycleResult(FrameSlot slot) {
        if (slot != null) {
            resultPool.release(slot);
        }
    }

    private void sendAuxData(Object auxData) {
        if (auxProcessor != null) {
            auxProcessor.onAuxResult(auxData);
        }
    }

    @WorkerThread
    private void dispatchFrame(byte[] bytes, int rotation, int width, int height) {
        if (imageFrameCallback != null && imageFrameCallback.isActive()) {
            imageFrameCallback.onImageFrame(bytes, width, height, rotation);
        }
    }

    @WorkerThread
    private void dispatchRawFrame(byte[] bytes, int format, int width, int height, int rotation,
                                  int offsetX, int offsetY, int clampedWidth, int clampedHeight,
                                  int padding) {
        if (rawFrameCallback != null && rawFrameCallback.isReady()) {
            rawFrameCallback.onYuvFrame(bytes, format, width, height, rotation, offsetX, offsetY,
                    clampedWidth, clampedHeight, padding);
        }
    }

    /**
     * Shrinks the preview size so its shorter side is at most 480, keeping the aspect ratio.
     * Example: 1920x1080 gives scale 480/1080 and returns 853x480. 640x480 is returned unchanged
     * because its shorter side is already 480.
     */
    private int[] computeClampedSize(MTCamera.PreviewSize size) {
        int minDimension = 480;
        int w = size.width;
        int h = size.height;
        int minWH = Math.min(w, h);
        if (minWH <= minDimension) {
            return new int[]{w, h};
        }
        float scale = (1.0F * minDimension) / minWH;
        final int clampedWidth = (int) (w * scale);
        final int clampedHeight = (int) (h * scale);
        return new int[]{clampedWidth, clampedHeight};
    }

    /**
     * Called before face data handling and processors, so listeners see the params as the renderer
     * delivered them.
     */
    private void notifyResultListeners(PreviewCallbacks.ModifierParams params) {
        for (int i = 0; i < resultListeners.size(); i++) {
            resultListeners.get(i).onPreviewResult(params);
        }
    }

    /**
     * Hands the given texture id to renderer.setFrameRotation; does nothing until onCreate has
     * created the renderer.
     */
    private void applyFrameRotation(int texture) {
        if (renderer != null) {
            renderer.setFrameRotation(texture);
        }
    }

    @WorkerThread
    protected void notifySurfaceAvailable(@NonNull final SurfaceTexture surface) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                getCamera().setSurfaceTexture(surface);
            }

        });
        for (int i = 0; i < surfaceListeners.size(); i++) {
            surfaceListeners.get(i).onSurfaceAvailable(surface);
        }
    }

    @WorkerThread
    protected void notifySurfaceDestroyed(@NonNull final SurfaceTexture surfaceTexture) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                getCamera().releaseSurfaceTexture(surfaceTexture);
            }

        });
        for (int i = 0; i < surfaceListeners.size(); i++) {
            surfaceListeners.get(i).onSurfaceDestroyed(surfaceTexture);
        }
    }

    /**
     * Requires onCreate to have created the renderer.
     */
    public void setTimeSource(TimeSource timeSource) {
        renderer.setTimeSource(timeSource);
    }

    @WorkerThread
    protected FrameSlot handleFrame(byte[] bytes, int rotation, int width, int height, byte[] aux, int w, int h) {
        // A pooled slot may still hold faceData or auxData from an earlier frame, so both fields
        // are cleared before being set from the matching input.
        FrameSlot result = obtainResult();
        FrameExtras extras = (FrameExtras) result.payload;
        extras.faceData = null;
        extras.auxData = null;
        if (bytes != null) {
            FaceData data = detectFaces(bytes, width, height, previewScale);
            extras.faceData = data;
            // The slot's index carries the face count, or 0 when detection produced nothing.
            result.index = data != null ? data.getFaceCount() : 0;
        }

        // The aux buffer is processed independently of the main bytes, so either can be present
        // without the other.
        if (aux != null) {
            extras.auxData = runAuxProcessor(aux, w, h);
        }

        if (bytes != null) {
            dispatchFrame(bytes, rotation, width, height);
        }

        // Raw frame callbacks are called on every detector frame, even when bytes is null.
        for (int i = 0; i < frameCallbacks.size(); i++) {
            frameCallbacks.get(i).onRawFrame(bytes, rotation, width, height);

        }
        return result;
    }

    @Override
    @WorkerThread
    public void onFpsChanged(final long fps) {
        if (timestampListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    timestampListener.onTimestamp(fps);
                }
            });
        }
    }

    @WorkerThread
    public void onPreviewData(PreviewCallbacks.ModifierParams params) {
        DoubleBuffer buffer = params.buffer;

        MTCameraLayout layout = getLayout();
        if (layout != null && layout.isFpsEnabled()) {
            layout.setFps(fpsCounter.tick());
        }

        notifyResultListeners(params);

        FrameSlot result = params.slot;
        if (result != null) {
            FrameExtras extras = (FrameExtras) result.payload;
            if (extras != null) {
                FaceData data = extras.faceData;
                // Face data is used only when the slot's size equals params.size; otherwise the
                // detector is told null for this frame. The pooled copy goes back to its pool
                // right after being copied into latestFaceData.
                if (data != null && result.size == params.size) {
                    data.copyTo(latestFaceData);
                    recycleFaceData(data);
                    notifyFaceData(latestFaceData, params);
                } else {
                    notifyFaceData(null, params);
                }
                // Aux data is handed on even when null, so the aux processor sees one result per
                // slot.
                sendAuxData(extras.auxData);
            }
            // The slot goes back to the pool even if its payload is null. Its extras are not
            // cleared here; handleFrame clears them when the slot is reused.
            recycleResult(result);
        }
        // Runs last, after the slot is recycled, so processors never depend on the slot's
        // contents.
        applyProcessors(buffer);
    }

    @Override
    protected void onLayoutChanged(@NonNull Rect displayRect, @NonNull Rect previewRect) {
        super.onLayoutChanged(displayRect, previewRect);
        RectF rect;
        MTCameraLayout layout = getLayout();
        if (layout != null) {
            rect = layout.getDisplayRectOnSurface();
            renderer.setDisplayRect(rect);
        }
    }

    @Override
    protected void onViewportChanged(@NonNull Rect displayRect, @NonNull Rect previewRect) {
        super.onViewportChanged(displayRect, previewRect);
        RectF rect;
        MTCameraLayout layout = getLayout();
        if (layout != null) {
            rect = layout.getDisplayRectOnSurface();
            renderer.setDisplayRect(rect);
        }
    }

    @Override
    protected void setDisplayRotation(int rotation) {
        super.setDisplayRotation(rotation);
        updateOrientation();
    }

    @Override
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle state) {
        super.onCreate(container, state);
        final Context context = getContext();
        this.renderer = this.previewConfig.createRenderer(context);
        this.renderer.start();
        this.renderer.setSurfaceTextureListener(new SurfaceTextureAdapter());

        this.renderer.setFirstFrameCallback(new RestartListener());
        this.renderer.setGlListener(new GlLifecycleAdapter());
        this.renderer.setTextureModifier(new PreviewResultAdapter());
        this.renderer.setSegmentCallback(new RawFrameAdapter());
        this.renderer.setOrientation(orientation2);

        this.volumeController = new VolumeController();
        this.volumeController.reset(0);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        super.onCameraOpened(camera, info);
        setPreviewEnabled(false);
        if (renderer != null) {
            renderer.setCameraParams(camera.getCameraInfo());
        }
    }

    @Override
    protected void onCreateLayout(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle state) {
        super.onCreateLayout(container, layout, state);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addPreviewView(this.renderer.getPreviewView(), params);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFaceDetector(@Nullable FaceDetector2 faceDetector2) {
        this.faceDetector = faceDetector2;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setRawFrameCallback(@Nullable YuvFrameListener callback) {
        this.rawFrameCallback = callback;
    }

    /**
     * Forwards with a 0x0 target size to captureFramesScaled.
     */
    public void captureFrames(boolean previewFrame, boolean pictureFrame, boolean muteVolume, boolean disableProcess) {
        captureFramesScaled(previewFrame, pictureFrame, muteVolume, disableProcess, 0, 0);
    }

    /**
     * Captures the rendered preview frame, the picture frame, or both, delivering results to
     * captureCallback on the main thread. Nothing happens if neither is requested, or if there is
     * no captureCallback or layout.
     */
    public void captureFramesScaled(boolean previewFrame, final boolean pictureFrame, boolean muteVolume, boolean disableProcess,
                                    final int scaleWidth, final int scaleHeight) {
        if (!previewFrame && !pictureFrame) {
            return;
        }
        final MTCameraLayout layout = getLayout();
        if (captureCallback == null || layout == null) {
            return;
        }

        final int displayRotation = getDisplayRotation();
        final MTCamera camera = getCamera();
        final boolean enableProcess = !disableProcess;
        // Applied before the previewing check, so the processing flag changes even when the call
        // ends without a capture.
        renderer.setProcessingEnabled(enableProcess);
        if (muteVolume) {
            muteShutterSound();
        }
        // With the camera not previewing, each requested kind still gets its pair of callbacks,
        // with null bitmaps and null face data.
        if (!camera.isPreviewing()) {
            if (previewFrame) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 通知没有bitmap
                        captureCallback.onCaptureBitmap(null, displayRotation);
                        captureCallback.onPreviewBitmapWithFaces(null, displayRotation, null);
                    }
                });
            }
            if (pictureFrame) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 通知没有bitmap
                        captureCallback.onPreviewBitmap(null, displayRotation);
                        captureCallback.onCaptureBitmapWithFaces(null, displayRotation, null);
                    }
                });
            }
            return;
        }

        // On API 18 and later the surface is set to full size for the capture and restored in the
        // bitmap callback.
        final boolean scaleSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        if (scaleSupported) {
            CameraLog.debug(TAG, "Set preview size scale to 1.0 before capture frame.");
            final boolean update = applyPreviewScale(1.0F);
            if (update) {
                mScaledForCapture = true;
            }
        }

        // Each registered CaptureListener gets getExecutor before capturing and onAfterCapture
        // once the bitmap arrives.
        for (int i = 0; i < captureCallbacks.size(); i++) {
            captureCallbacks.get(i).getExecutor();
        }
        if (previewFrame) {
            renderer.captureBitmap(
                    new PreviewCallbacks.BitmapCallback() {
                        @Override
                        public void onBitmap(final Bitmap previewBitmap) {
                            // When a picture frame is also requested, its callback restores the
                            // scale and notifies listeners, so this one skips both to avoid doing
                            // them twice.
                            if (scaleSupported && !pictureFrame) {
                                CameraLog.debug(TAG, "Set preview size scale to " + previewScale + " after capture frame.");
                                applyPreviewScale(previewScale);
                                mScaledForCapture = false;
                            }
                            if (!pictureFrame) {
                                for (int i = 0; i < captureCallbacks.size(); i++) {
                                    captureCallbacks.get(i).onAfterCapture();
                                }
                            }

                            // In automatic mode the renderer is told (last argument 1) and the
                            // bitmap is not rotated here. Otherwise the display rotation is
                            // normalized, e.g. -90 becomes 270.
                            int orientation = 0;
                            if (orientationMode != OrientationModeEnum.ORIENTATION_AUTO) {
                                final int displayRotation = (getDisplayRotation() + 360) % 360;
                                orientation = displayRotation;
                            }
                            RectF resultRectF = layout.getDisplayRectOnSurface();
                            final RectF cropRect;
                            // The crop and the posted callbacks use the displayRotation read when
                            // capture was requested. For 90 or 270 the rect's axes are swapped,
                            // e.g. (0.1, 0.2, 0.9, 0.8) becomes (0.2, 0.1, 0.8, 0.9).
                            if (displayRotation == 0 || displayRotation == 180) {
                                cropRect = new RectF(resultRectF.left, resultRectF.top, resultRectF.right, resultRectF.bottom);
                            } else {
                                cropRect = new RectF(resultRectF.top, resultRectF.left, resultRectF.bottom, resultRectF.right);
                            }

                            // Both helpers are called with true as their last argument; the result
                            // is rotated before it is scaled.
                            final Bitmap rotated = CameraBitmapUtils.rotateBitmap(previewBitmap, orientation, true);
                            final Bitmap scaled = CameraBitmapUtils.scaleBitmap(rotated, scaleWidth, scaleHeight, true);
                            FaceData faceData = null;
                            // Copies the detector's current face data so cropping does not touch
                            // the detector's instance; without a detector or data, null is
                            // delivered.
                            if (faceDetector != null) {
                                final FaceData src = faceDetector.getFaceData();
                                if (src != null) {
                                    faceData = src.copy();
                                    cutFaceData(faceData, cropRect);
                                }
                            }
                            final FaceData finalFaceData = faceData;
                            // The preview path reports through onCaptureBitmap and
                            // onPreviewBitmapWithFaces, with the same bitmap and rotation in both.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    captureCallback.onCaptureBitmap(scaled, displayRotation);
                                    captureCallback.onPreviewBitmapWithFaces(scaled, displayRotation, finalFaceData);
                                }
                            });
                        }
                    },
                    null,
                    false,
                    orientationMode == OrientationModeEnum.ORIENTATION_AUTO ? 1 : 0);
        }

        if (pictureFrame) {
            renderer.captureBitmap(
                    null,
                    new PreviewCallbacks.BitmapCallback() {
                        @Override
                        public void onBitmap(final Bitmap previewBitmap) {
                            // The picture path always restores the caller's scale, since it is the
                            // one that runs whenever a picture frame was requested.
                            if (scaleSupported) {
                                CameraLog.debug(TAG, "Set preview size scale to " + previewScale + " after capture frame.");
                                applyPreviewScale(previewScale);
                                mScaledForCapture = false;
                            }

                            // Listeners are notified here, whether or not a preview frame was also
                            // requested.
                            for (int i = 0; i < captureCallbacks.size(); i++) {
                                captureCallbacks.get(i).onAfterCapture();
                            }
                            int orientation = 0;
                            if (orientationMode != OrientationModeEnum.ORIENTATION_AUTO) {
                                final int displayRotation = (getDisplayRotation() + 360) % 360;
                                orientation = displayRotation;
                            }
                            RectF resultRectF = layout.getDisplayRectOnSurface();
                            CameraLog.debug("asdf", "captureOneFrame-->getDisplayRectOnSurface:" + resultRectF);

                            final RectF cropRect;
                            if (displayRotation == 0 || displayRotation == 180) {
                                cropRect = new RectF(resultRectF.left, resultRectF.top, resultRectF.right, resultRectF.bottom);
                            } else {
                                cropRect = new RectF(resultRectF.top, resultRectF.left, resultRectF.bottom, resultRectF.right);
                            }
                            CameraLog.debug("asdf", "captureOneFrame-->cropRect:" + cropRect);

                            // Same rotate-then-scale steps as the preview path, with the same
                            // rotation choice.
                            final Bitmap orientationedBitmap = CameraBitmapUtils.rotateBitmap(previewBitmap, orientation, true);
                            final Bitmap scaledBitmap = CameraBitmapUtils.scaleBitmap(orientationedBitmap, scaleWidth, scaleHeight, true);

                            FaceData faceData = null;
                            if (faceDetector != null) {
                                final FaceData src = faceDetector.getFaceData();
                                if (src != null) {
                                    faceData = src.copy();
                                    cutFaceData(faceData, cropRect);
                                }
                            }
                            final FaceData finalFaceData = faceData;
                            // The picture path reports through onPreviewBitmap and
                            // onCaptureBitmapWithFaces.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    captureCallback.onPreviewBitmap(scaledBitmap, displayRotation);
                                    captureCallback.onCaptureBitmapWithFaces(scaledBitmap, displayRotation, finalFaceData);
                                }
                            });
                        }
                    },
                    false,
                    orientationMode == OrientationModeEnum.ORIENTATION_AUTO ? 1 : 0);
        }
    }

    @Override
    @WorkerThread
    protected void onPictureData(byte[] bytes) {
        super.onPictureData(bytes);
        MTCameraLayout layout = getLayout();
        final long inputFps = inputFpsCounter.tick();
        if (layout != null) {
            layout.setInputFps(inputFps);
        }
        if (renderer != null) {
            renderer.submitFrame(bytes);
        }
    }

    /**
     * An empty call is ignored and keeps the current processors. Elements are compared by
     * identity, so passing the same processors again leaves listDirty unchanged. A change in a
     * processor's isEnabled is only seen after invalidateProcessorList or a real change here.
     */
    public void setProcessors(@NonNull FrameProcessor... frameProcessors) {
        if (frameProcessors.length == 0) {
            return;
        }
        if (processors != null) {
            if (processors.length == frameProcessors.length) {
                for (int i = 0; i < processors.length; i++) {
                    if (processors[i] != frameProcessors[i]) {
                        listDirty = true;
                        processors = frameProcessors;
                        break;
                    }
                }
            } else {
                listDirty = true;
            }
        } else {
            listDirty = true;
        }
        processors = frameProcessors;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean addCaptureListener(CaptureListener callback) {
        // Returns false for null or an already added listener, true when it was added.
        return callback != null && !captureCallbacks.contains(callback) && captureCallbacks.add(callback);
    }

    @AnyThread
    public boolean addGlListener(GlLifecycleListener listener) {
        return listener != null && !glListeners.contains(listener) && glListeners.add(listener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean addResultListener(PreviewResultListener listener) {
        return listener != null && !resultListeners.contains(listener) && resultListeners.add(listener);
    }

    @MainThread
    public void setPreviewScale(float scale) {
        previewScale = scale;
        applyPreviewScale(scale);
    }

    /**
     * Both setters go straight to the renderer and need onCreate to have run.
     */
    public void setFrameInterval(long timeMilli) {
        renderer.setFrameInterval(timeMilli);
    }

    public void setDiscardDelta(long timeMilli) {
        renderer.setDiscardDelta(timeMilli);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setPriorityProcessors(FrameProcessor... processors) {
        if (processors == null || processors.length == 0) {
            callbackIndex = -2;
            return;
        }
        if (priorityProcessors != null) {
            if (priorityProcessors[priorityProcessors.length - 1] == processors[processors.length - 1]) {
                priorityDirty = false;
            } else {
                priorityDirty = true;
            }
        } else {
            priorityDirty = true;
        }
        priorityProcessors = processors;
    }

    @Override
    protected void onCameraStarted(@NonNull MTCamera camera) {
        super.onCameraStarted(camera);
        renderer.startPreview();
    }

    @Override
    protected void onCameraAttached(@NonNull MTCamera camera) {
        super.onCameraAttached(camera);
        updateOrientation();
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo != null) {
            MTCamera.PreviewSize size = cameraInfo.getCurrentPreviewSize();

            if (size == null) {
                CameraLog.error(TAG, "Failed to setup preview size.");
                return;
            }
            previewSize = null;
            renderer.setPreviewSize(size.width, size.height, ImageFormat.NV21);
            int[] clamped = computeClampedSize(size);
            renderer.setSegmentDetector(new FrameAdapter(), clamped[0], clamped[1]);
            applyPreviewScale(previewScale);
        }
    }

    @Override
    protected void onResume(@NonNull CameraContainer container) {
        super.onResume(container);
        if (renderer != null) {
            renderer.resume();
        }
    }

    @Override
    protected void onDestroy(@NonNull CameraContainer container) {
        super.onDestroy(container);
        releaseProcessors();
        volumeController.release();
    }

    @Override
    protected void onContainerDetached(@NonNull CameraContainer container) {
        super.onContainerDetached(container);
        if (renderer != null) {
            renderer.stop();
        }
    }

    /**
     * Does nothing before the renderer exists, unlike runOnRenderThread, which calls the renderer
     * directly.
     */
    public void postRenderTask(Runnable runnable) {
        if (renderer != null) {
            renderer.queueRenderTask(runnable);
        }
    }

    public void runOnRenderThread(Runnable runnable) {
        renderer.post(runnable);
    }

    public void setMirrored(boolean mirrored) {
        renderer.setMirrored(mirrored);
    }

    /**
     * Fixed modes carry their angle in degrees; ORIENTATION_AUTO's -1 is never used in arithmetic,
     * it only selects the display rotation.
     */
    public enum OrientationModeEnum {
        ORIENTATION_AUTO(-1),
        ORIENTATION_90(90),
        ORIENTATION_180(180),
        ORIENTATION_270(270),
        ORIENTATION_0(0);
        private int mValue;

        OrientationModeEnum(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    @WorkerThread
    protected void notifyGlCreated() {
        for (int i = 0; i < glListeners.size(); i++) {
            glListeners.get(i).onGlCreated();
        }
    }

    @WorkerThread
    protected void notifyGlDestroyed() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(2, textureIds, 0);
            textureIds = null;
        }
        textureWidth = 0;
        textureHeight = 0;
        for (int i = 0; i < glListeners.size(); i++) {
            glListeners.get(i).onGlDestroyed();
        }
    }

    /**
     * Examples: ORIENTATION_270 gives (270 + 90) % 360 = 0; automatic mode with display rotation
     * 90 gives 180. Does nothing until the renderer exists.
     */
    private void updateOrientation() {
        if (renderer == null) {
            return;
        }
        if (orientationMode != OrientationModeEnum.ORIENTATION_AUTO) {
            orientation2 = (orientationMode.value() + 90) % 360;
            renderer.setOrientation(orientation2);
            CameraLog.debug(TAG, "Update process orientationB: " + orientation2);
            return;
        }
        orientation2 = (getDisplayRotation() + 90) % 360;
        renderer.setOrientation(orientation2);
        CameraLog.debug(TAG, "Update process orientationA: " + orientation2);
    }

    @NonNull
    public MTCamera.Resolution getPreviewSize() {
        return previewSize;
    }

    @NonNull
    public PreviewRenderer getRenderer() {
        return renderer;
    }

    /**
     * Multiplies the camera's current preview size by scale, truncating, e.g. 1920x1080 at 0.5
     * gives 960x540. Returns true only when that differs from previewSize and was pushed to the
     * renderer. It returns false without a camera, renderer or preview size.
     */
    private boolean applyPreviewScale(float scale) {
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo != null && renderer != null) {
            int width;
            int height;
            MTCamera.PreviewSize size = cameraInfo.getCurrentPreviewSize();
            if (size != null) {
                width = (int) (size.width * scale);
                height = (int) (size.height * scale);
                if (previewSize == null || previewSize.width != width || previewSize.height != height) {
                    CameraLog.debug(TAG, "Set surface texture size: " + width + "x" + height);
                    renderer.setSurfaceTextureSize(width, height);
                    previewSize = new MTCamera.PreviewSize(width, height);
                    return true;
                }
            }
        }
        return false;
    }

    private FaceData obtainFaceData() {
        // Falls back to a new instance when the pool has none to give.
        FaceData data = faceDataPool.acquire();
        return data != null ? data : new FaceData();
    }

    private FrameSlot obtainResult() {
        // A new slot gets a FrameExtras payload; pooled slots keep theirs, which handleFrame and
        // onPreviewData both cast.
        FrameSlot result = resultPool.acquire();
        if (result == null) {
            result = new FrameSlot();
            result.payload = new FrameExtras();
        }
        return result;
    }

    /**
     * Filters by isEnabled only at rebuild time. It marks the priority index stale because the
     * positions in enabledProcessors may have moved.
     */
    private void refreshProcessorList() {
        if (listDirty) {
            enabledProcessors.clear();
            if (processors != null) {
                for (int i = 0; i < processors.length; i++) {
                    if (processors[i].isEnabled()) {
                        enabledProcessors.add(processors[i]);
                    }
                }
            }
            priorityDirty = true;
            listDirty = false;
        }
    }

    /**
     * Walks priorityProcessors from last to first and takes the first enabled one, then looks up
     * its position in enabledProcessors. Example: priority [A, B] with B disabled and A at
     * position 2 gives 2. If it is absent or none is enabled, the index is -2. An empty enabled
     * list or empty priority array leaves callbackIndex unchanged.
     */
    private void updatePriorityIndex() {
        if (priorityDirty) {
            if (priorityProcessors != null && priorityProcessors.length > 0) {
                for (int i = priorityProcessors.length - 1; i >= 0; i--) {
                    FrameProcessor item = priorityProcessors[i];
                    if (item.isEnabled()) {
                        for (int j = 0; j < enabledProcessors.size(); j++) {
                            if (enabledProcessors.get(j) == item) {
                                callbackIndex = j;
                                break;
                            }
                            if (j == enabledProcessors.size() - 1) {
                                callbackIndex = -2;
                            }
                        }
                        break;
                    } else {
                        if (i == 0) {
                            callbackIndex = -2;
                        }
                    }
                }
            }
            priorityDirty = false;
        }
    }

    /**
     * enabledProcessors ends up null, not just empty.
     */
    private void releaseProcessors() {
        if (processors != null) {
            processors = null;
        }
        if (enabledProcessors != null) {
            enabledProcessors.clear();
            enabledProcessors = null;
        }
    }

    /**
     * Call after a processor's isEnabled result changes so the next frame rebuilds the enabled
     * list.
     */
    public void invalidateProcessorList() {
        listDirty = true;
    }

    /**
     * Keeps the surface from the availability callback so the destroy callback, which has no
     * argument, can report the same instance.
     */
    private final class SurfaceTextureAdapter implements PreviewCallbacks.SurfaceTextureListener {

        private SurfaceTexture surfaceTexture;

        @Override
        @WorkerThread
        public void onSurfaceTextureDestroyed() {
            notifySurfaceDestroyed(surfaceTexture);
        }

        @Override
        @WorkerThread
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
            notifySurfaceAvailable(this.surfaceTexture);
            // Registered after listeners are notified; from then on every new camera frame
            // requests a render.
            this.surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener());
        }
    }

    // Crops the face data to the normalized crop rect of the captured frame.
    private void cutFaceData(FaceData faceData, RectF cropRect) {
        // Converts the normalized crop rect to pixels of the detection size. Example: 640x480 with
        // crop (0.25, 0.25, 0.75, 0.75) gives Rect(160, 120, 480, 360).
        int left = (int) (faceData.getDetectWidth() * cropRect.left);
        int right = (int) (faceData.getDetectWidth() * cropRect.right);
        int top = (int) (faceData.getDetectHeight() * cropRect.top);
        float detectHeight = faceData.getDetectHeight();
        MTFaceUtils.cutFaceData(faceData, new Rect(left, top, right, (int) (cropRect.bottom * detectHeight)));
    }

    /**
     * Payload of a FrameSlot that carries detector results from handleFrame to onPreviewData.
     */
    private final class FrameExtras {

        @Nullable
        private FaceData faceData;
        @Nullable
        private Object auxData;
    }

    private enum TextureModeEnum {
        TEXTURE_MODE_OES(0),
        TEXTURE_MODE_YUV(1);

        private int mValue;

        TextureModeEnum(int value) {
            mValue = value;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface ImageFrameListener {
        @WorkerThread
        void onImageFrame(byte[] bytes, int width, int height, int rotation);

        boolean isActive();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface FaceDetector2 {

        @WorkerThread
        FaceData detectFaces(@NonNull byte[] bytes, int width, int height, float displayScale);


        @WorkerThread
        void onFaceDataReady(@Nullable FaceData faceData, byte[] bytes, int width, int height, int faceCount, MTCamera.Facing facing);

        boolean isDetectEnabled();

        @Nullable
        FaceData getFaceData();
    }

    /**
     * Fields start at the defaults used when no setter is called; build hands them to the private
     * constructor.
     */
    public static final class Builder {

        private PreviewConfig previewConfig = PreviewConfigFactory.createDefault();
        private float previewScale = 1.0F;
        private OrientationModeEnum orientationMode = defaultOrientationMode;
        private TimestampListener timestampListener;
        private CaptureCallback captureCallback;

        public Builder setOrientationMode(OrientationModeEnum orientationMode) {
            this.orientationMode = orientationMode;
            return this;
        }

        public Builder setTimestampListener(TimestampListener timestampListener) {
            this.timestampListener = timestampListener;
            return this;
        }

        public Builder setCaptureCallback(CaptureCallback callback) {
            this.captureCallback = callback;
            return this;
        }

        public MTCameraPreviewManager build() {
            return new MTCameraPreviewManager(this);
        }
    }

    /**
     * Returns orientation2, the rotation last given to the renderer.
     */
    public int getExecutor() {
        return orientation2;
    }

    /**
     * getExecutor is called on each listener before capturing; onAfterCapture is called once per
     * capture request, even when both frames were requested.
     */
    public interface CaptureListener {
        void getExecutor();


        void onAfterCapture();
    }

    /**
     * Registered in onCameraAttached as the renderer's detector, at the clamped size.
     */
    private final class FrameAdapter implements FrameCallbacks.SegmentDetector {

        @Override
        public FrameSlot detect(FrameCallbacks.DetectInput input) {
            return handleFrame(input.bytes, input.rotation, input.width, input.height, input.auxBytes, input.auxWidth, input.auxHeight);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface AuxProcessor {
        @WorkerThread
        Object processAux(byte[] bytes, int width, int height);

        @WorkerThread
        void onAuxResult(Object result);

        boolean isAuxEnabled();
    }

    /**
     * Both methods are called on the renderer's thread, before the camera itself receives or
     * releases the surface.
     */
    public interface SurfaceListener {
        @WorkerThread
        void onSurfaceAvailable(@NonNull SurfaceTexture surfaceTexture);

        @WorkerThread
        void onSurfaceDestroyed(@NonNull SurfaceTexture surfaceTexture);
    }

    /**
     * All methods are empty, so subclasses override only what they need; every call arrives on the
     * main thread.
     */
    public abstract static class CaptureCallback {

        protected void onPreviewBitmap(@Nullable Bitmap bitmap, int rotation) {
        }

        protected void onPreviewBitmapWithFaces(@Nullable Bitmap bitmap, int rotation, @Nullable FaceData faceData) {

        }

        protected void onCaptureBitmap(@Nullable Bitmap bitmap, int rotation) {
        }

        protected void onCaptureBitmapWithFaces(@Nullable Bitmap bitmap, int rotation, @Nullable FaceData faceData) {

        }

    }

    private final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

        /**
         * Runs once per new camera frame and asks the renderer to draw it.
         */
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (renderer != null) {
                renderer.requestRender();
            }
        }
    }

    private final class RestartListener implements FrameCallbacks.FirstFrameCallback {
        @Override
        public void onFirstFrame() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRelease();
                }
            });
        }
    }

    /**
     * Called from the renderer's GL callbacks; onGlDestroyed runs after this class has deleted its
     * own textures.
     */
    public interface GlLifecycleListener {
        @WorkerThread
        void onGlCreated();

        @WorkerThread
        void onGlDestroyed();
    }

    private final class PreviewResultAdapter implements PreviewCallbacks.TextureModifier {
        @Override
        public void onModify(PreviewCallbacks.ModifierParams params) {
            onPreviewData(params);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface YuvFrameListener {

        boolean isReady();

        @WorkerThread
        void onYuvFrame(byte[] bytes, int format, int width, int height, int rotation, int offsetX, int offsetY, int clampedWidth, int clampedHeight, int padding);
    }

    private final class GlLifecycleAdapter implements PreviewCallbacks.GLListener {
        /**
         * Forwards the renderer's GL context events to notifyGlCreated and notifyGlDestroyed.
         */
        @Override
        public void onCreated() {
            notifyGlCreated();
        }

        @Override
        public void onDestroyed() {
            notifyGlDestroyed();
        }
    }

    @MainThread
    public interface TimestampListener {
        void onTimestamp(long timestamp);
    }

    public interface FrameProcessor {

        @WorkerThread
        int process(int fbo0, int fbo1, int texture, int targetTexture, int textureWidth, int textureHeight);


        @AnyThread
        boolean isEnabled();
    }

    public interface PreviewResultListener {
        /**
         * Called for each rendered frame before face data and processors are handled.
         */
        void onPreviewResult(PreviewCallbacks.ModifierParams params);
    }

    private final class RawFrameAdapter implements FrameCallbacks.SegmentCallback {

        @Override
        public void onSegment(byte[] bytes, int format, int width, int height, int rotation, int offsetX, int offsetY, int clampedWidth, int clampedHeight, int elementOffset) {
            dispatchRawFrame(bytes, format, width, height, rotation, offsetX, offsetY, clampedWidth, clampedHeight, elementOffset);
        }
    }

    /**
     * Called from handleFrame for each detector frame; bytes may be null there.
     */
    public interface RawFrameListener {
        @WorkerThread
        void onRawFrame(byte[] bytes, int rotation, int width, int height);
    }
}
