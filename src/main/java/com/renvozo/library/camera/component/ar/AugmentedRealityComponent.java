/*
 * Connects a camera container to a real-time makeup and AR renderer. It hooks into the preview
 * manager's GL lifecycle, capture and preview-result callbacks, and feeds face data, segmentation
 * mask textures, touch events and rotation-vector quaternions into the renderer. Effect lists are
 * kept in copy-on-write lists that outlive GL teardown. When the renderer is down, applying a
 * batch only records the lists and a callback tag, and onGlCreated later replays them through
 * reloadEffects on the render thread. Settings changed through the public setters are mirrored
 * into a Bundle and replayed by applySavedState after GL creation. Ready notifications from the
 * renderer reach the ArReadyListener on the main thread.
 */
package com.renvozo.library.camera.component.ar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.PreviewCallbacks;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.component.facedetect.FaceDetectionManager;
import com.renvozo.library.camera.component.humanactiondetector.MTHumanActionDetector;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.slamdetector.MTSlamDetector;
import com.renvozo.library.segment.SegmentController;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.RealtimeRendererCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AR 渲染相关组件
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class AugmentedRealityComponent extends MTCameraComponent implements MTCameraPreviewManager.CaptureListener,
        MTCameraPreviewManager.GlLifecycleListener,
        MTCameraPreviewManager.PreviewResultListener,
        RealtimeRendererCallBack.ListenerArReadyCallBack {
    // Taken from the container in onCreate and used only to obtain the SensorManager.
    private Context context;
    // Required component: onCreate throws if it is absent. Every effect load is posted through it
    // with postRenderTask, so loading runs on its render thread rather than the caller's.
    private MTCameraPreviewManager previewManager;

    // Looked up only when the matching enable flag is true during onCreate; otherwise it stays
    // null, and every use below is null-checked.
    private FaceDetectionManager faceDetector;
    private MTHumanActionDetector humanActionDetector;
    private MTSlamDetector slamDetector;

    // Paused before each effect load and resumed in arRendererReadyCallback, so masks are not
    // produced while the renderer swaps effects.
    private SegmentController segmentController;

    // Returned by getFrameCallback; its process method draws each preview frame through the
    // renderer.
    private FrameRenderer frameCallback = new FrameRenderer();

    // Created once in the constructor and reused across GL sessions: init runs in onGlCreated and
    // release in onGlDestroyed.
    private final MakeupRealTimeRenderer renderer;

    // Written by the sensor listener and read on each preview result. Null means there is no valid
    // rotation, and then no gyroscope info is sent.
    private final AtomicReference<float[]> gyroscopeQuaternion = new AtomicReference<>();

    /**
     * 当前是否启用Processor
     */
    private boolean enabled = true;
    // When false, onGenericMotion returns false without forwarding anything to the renderer.
    private boolean touchEnabled = true;
    // These flags are read only by the setup methods called in onCreate, so they must be set
    // before onCreate to have any effect.
    private boolean faceDetectorEnabled = false;
    private boolean humanActionEnabled = false;
    private boolean slamEnabled = false;
    private boolean bodySegmentEnabled = false;

    /**
     * 让数组为空；用于删除所有效果
     */
    private final ArEffect defaultEffect = ArEffect.NONE;

    // Stored effect sets that survive GL restarts. They are copy-on-write because main-thread
    // writes can overlap render tasks that iterate them. An empty list means nothing of that kind
    // is loaded, and replaceListContents stores a list containing defaultEffect as empty.
    private final CopyOnWriteArrayList<ArEffect> effectList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ArEffect> colorFilterList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ArEffect> backgroundList = new CopyOnWriteArrayList<>();

    // Shared across every EffectBatch and filled from outside the batch; apply passes a read-only
    // copy of it.
    private final ArrayList<Map<Integer, ArEffect>> effectMapList = new ArrayList<Map<Integer, ArEffect>>();
    // Per-id effects, where each map key becomes the renderer id. They are used when a batch has
    // no plain effects and are replayed one entry at a time in reloadEffects.
    private final CopyOnWriteArrayList<Map<Integer, ArEffect>> multiEffectMapList = new CopyOnWriteArrayList<Map<Integer, ArEffect>>();

    // Set in onCreate's camera-open callback; aspectRatio is also updated on ratio selection.
    // buildMakeupData passes both to every ArEffect conversion.
    private MTCamera.Facing facing;
    private MTCamera.AspectRatio aspectRatio;

    // True when any of the three plain lists is non-empty; the per-id map list is not counted. It
    // gates the sensor listener, so quaternions are computed only while effects are loaded.
    private final AtomicBoolean hasEffects = new AtomicBoolean();

    // Preview viewport and full surface rectangles from the layout callbacks; updateValidRect
    // needs both before it tells the renderer anything.
    private Rect previewRect;
    private Rect surfaceRect;
    // Face-size index from the last applied batch, passed as the face detector's max face count
    // again in reloadEffects. It is -1 until a batch is applied.
    private int selectedIndex = -1;
    // Persisted settings keyed by MTAugmentedReality-* strings. The setters write them,
    // onRestoreState saves them, onCreate merges saved ones back, and applySavedState replays them
    // into the renderer.
    private final Bundle settingsBundle = new Bundle();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * true表示现在render线程应等到回调，但可能还没设置下去
     */
    private boolean hasPendingCallbackTag = false;
    // Tag recorded by an apply made while the renderer was down. reloadEffects hands it to the
    // renderer and then nulls it, so it is delivered at most once.
    private Object callbackTag;
    // True between onGlCreated and onGlDestroyed. It is also the lock around the offline list and
    // tag writes, so reloadEffects cannot queue a replay in the middle of such an update.
    private final AtomicBoolean rendererRunning = new AtomicBoolean();
    // applySavedState treats each key in its levels as an index into FaceLiftType.values(), so
    // keys must be enum ordinals.
    private final FaceLiftParams faceLiftParams = new FaceLiftParams();

    /**
     * 渲染效果准备好的回调, 主线程回调
     */
    private ArReadyListener arReadyListener;

    // Replays stored face-lift levels and bundle settings into a freshly initialised renderer; it
    // is posted to the main thread from onGlCreated. Each setting is applied only if its key is
    // present, so options never set keep the renderer's own defaults. Enable and touch go through
    // the public setters, which write the same values back into the bundle.
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void applySavedState() {
        final MakeupRealTimeRenderer renderer = this.renderer;
        if (!faceLiftParams.isEmpty()) {
            // Example: a key of 2 with level 0.5f calls setFaceLiftParam(values()[2], 0.5f). A
            // null level is skipped, and a key outside the enum range would throw.
            final SparseArray<Float> levels = faceLiftParams.levels;
            final MakeupRealTimeRenderer.FaceLiftType[] types = MakeupRealTimeRenderer.FaceLiftType.values();
            for (int i = 0; i < levels.size(); ++i) {
                final Float level = levels.valueAt(i);
                final int index = levels.keyAt(i);
                if (level != null) {
                    renderer.setFaceLiftParam(types[index], level);
                }
            }
        }
        if (!settingsBundle.isEmpty()) {
            final Set<String> keySet = settingsBundle.keySet();
            // The default of true passed to getBoolean never matters here, because each key's
            // presence is checked first.
            if (keySet.contains("MTAugmentedReality-ENABLE"))
                this.setEnabled(settingsBundle.getBoolean("MTAugmentedReality-ENABLE", true));
            if (keySet.contains("MTAugmentedReality-TOUCH_ENABLE"))
                this.setTouchEnabled(settingsBundle.getBoolean("MTAugmentedReality-TOUCH_ENABLE", true));
            if (keySet.contains("MTAugmentedReality-BACKGROUND_MUSIC_STATE"))
                if (settingsBundle.getBoolean("MTAugmentedReality-BACKGROUND_MUSIC_STATE", true)) {
                    renderer.resumeBGM();
                } else {
                    renderer.pauseBGM();
                }
            if (keySet.contains("MTAugmentedReality-STROKE_EFFECT_VISIBLE"))
                renderer.setStrokeEffectVisible(settingsBundle.getBoolean("MTAugmentedReality-STROKE_EFFECT_VISIBLE", true));
            if (keySet.contains("MTAugmentedReality-SCENE_EFFECT_VISIBLE"))
                renderer.setSceneEffectVisible(settingsBundle.getBoolean("MTAugmentedReality-SCENE_EFFECT_VISIBLE", true));
            if (keySet.contains("MTAugmentedReality-BEAUTIFY_ALPHA"))
                renderer.setBeautifyAlpha(settingsBundle.getFloat("MTAugmentedReality-BEAUTIFY_ALPHA"));
            if (keySet.contains("MTAugmentedReality-SOUND_VOLUME"))
                renderer.setSoundVolume(settingsBundle.getFloat("MTAugmentedReality-SOUND_VOLUME"));
            if (keySet.contains("MTAugmentedReality-SOUND_ENABLE"))
                renderer.setSoundEnable(settingsBundle.getBoolean("MTAugmentedReality-SOUND_ENABLE", true));
            if (keySet.contains("MTAugmentedReality-TRACK_POINTS_VISIBLE"))
                renderer.setTrackPointsVisible(settingsBundle.getBoolean("MTAugmentedReality-TRACK_POINTS_VISIBLE", true));
            if (keySet.contains("MTAugmentedReality-STATIC-ALPHA"))
                renderer.setStaticMakeupAlpha(settingsBundle.getFloat("MTAugmentedReality-STATIC-ALPHA"));
            if (keySet.contains("MTAugmentedReality-FILTER_DISABLED"))
                renderer.SetHaveOutFilter(settingsBundle.getBoolean("MTAugmentedReality-FILTER_DISABLED"));
            if (keySet.contains("MTAugmentedReality-MAKEUP_ALPHA"))
                renderer.preSetStaticMakeupAlpha(settingsBundle.getFloat("MTAugmentedReality-MAKEUP_ALPHA"));
        }
    }

    // Tells the renderer where the preview sits in the surface, as the surface size plus the
    // preview offset and size relative to it. Example: surface (0,0,1080,1920) and preview
    // (0,240,1080,1680) give setValidRect(1080, 1920, 0, 240, 1080, 1440). Nothing is sent until
    // both rects have arrived.
    private void updateValidRect() {
        final Rect rect = this.surfaceRect;
        final Rect previewRect = this.previewRect;
        if (rect != null && previewRect != null) {
            renderer.setValidRect(rect.width(), rect.height(), previewRect.left - rect.left, previewRect.top - rect.top, previewRect.width(), previewRect.height());
        }
    }

    // Counterpart of pauseBodyDetector; called once the renderer reports that a load is ready.
    private void resumeBodyDetector() {
        if (segmentController != null) {
            segmentController.resumeDetection();
        }

    }

    private void pauseBodyDetector() {
        if (segmentController != null) {
            segmentController.pauseDetection();
        }
    }

    // Crops detected face data to the displayed part of the surface. The display rect is used as
    // fractions of the detection size and is multiplied by it. For rotations other than 0 and 180
    // its axes are swapped to match the detection image. Example: at rotation 0, a rect of (0,
    // 0.1, 1, 0.9) on a 640x480 detection crops to (0, 48, 640, 432).
    private void adjustFaceDataToLayout(FaceData faceData) {
        MTCameraLayout layout = this.getLayout();
        if (layout == null) {
            return;
        }
        int rotation = this.getDisplayRotation();
        RectF displayRect = layout.getDisplayRectOnSurface();
        RectF cropRect;
        if (rotation == 0 || rotation == 180) {
            cropRect = new RectF(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
        } else {
            cropRect = new RectF(displayRect.top, displayRect.left, displayRect.bottom, displayRect.right);
        }
        if (faceData != null) {
            MTFaceUtils.cutFaceData(faceData, new Rect((int) (faceData.getDetectWidth() * cropRect.left), (int) (faceData.getDetectHeight() * cropRect.top),
                    (int) (faceData.getDetectWidth() * cropRect.right), (int) (faceData.getDetectHeight() * cropRect.bottom)));
        }
    }

    // Re-sends every stored list to the renderer on the render thread. It runs after GL creation,
    // camera switch and ratio change, because converted data depends on facing and aspect ratio.
    // It returns early when the renderer is down or nothing is stored.
    private void reloadEffects(final String methodName) {
        // Posting while the lock is held means any offline apply has finished writing lists and
        // the tag before the replay is queued.
        synchronized (rendererRunning) {
            if (!rendererRunning.get() || (effectList.isEmpty() &&
                    colorFilterList.isEmpty() &&
                    backgroundList.isEmpty() &&
                    multiEffectMapList.isEmpty())) {
                return;
            }
            // The task reads the shared lists and tag when it runs, not when it is posted, so
            // writes made in between are picked up.
            previewManager.postRenderTask(new Runnable() {
                @Override
                public void run() {
                    // Segmentation stays paused until arRendererReadyCallback resumes it.
                    pauseBodyDetector();
                    if (!effectList.isEmpty()) {
                        renderer.loadMakeupEffect(buildMakeupData(effectList));
                    }

                    if (!multiEffectMapList.isEmpty()) {
                        for (int i = 0; i < multiEffectMapList.size(); i++) {
                            final Set<Map.Entry<Integer, ArEffect>> mapping = multiEffectMapList.get(i).entrySet();
                            for (Map.Entry<Integer, ArEffect> entry : mapping) {
                                int id = entry.getKey();
                                ArEffect effect = entry.getValue();
                                List<ArEffect> effectItemList = new ArrayList<>();
                                effectItemList.add(effect);
                                // Each entry is converted alone and loaded under its key. get(0)
                                // always has an item, because buildMakeupData returns at least one
                                // element for a non-empty list.
                                renderer.loadMakeupEffect(buildMakeupData(effectItemList).get(0), id);
                            }
                        }
                    }

                    if (!colorFilterList.isEmpty()) {
                        renderer.loadMakeupColorFilter(buildMakeupData(colorFilterList));
                    }
                    if (!backgroundList.isEmpty()) {
                        renderer.loadBackGroundFigure(buildMakeupData(backgroundList));
                    }

                    // Passes on the tag recorded by an offline apply. The second argument is false
                    // exactly when such a tag was pending.
                    renderer.setRendererCallBackTag(callbackTag, !hasPendingCallbackTag);

                    // Recomputed from the plain lists only, so map effects alone leave hasEffects
                    // false.
                    hasEffects.set(!(effectList.isEmpty() && colorFilterList.isEmpty() && backgroundList.isEmpty()));

                    if (faceDetector != null) {
                        faceDetector.setMaxFaceCount(selectedIndex);
                    }
                    // Cleared after the handover so the same tag is not delivered by a later
                    // reload.
                    hasPendingCallbackTag = false;
                    callbackTag = null;
                }
            });
        }
    }

    // The first argument is the destination. If the new list contains defaultEffect anywhere, the
    // destination is left empty; this is how resetToDefault and useDefaultBackground clear a
    // category.
    private void replaceListContents(List<ArEffect> sourceList,
                                     List<ArEffect> effectList) {
        sourceList.clear();
        if (!effectList.contains(defaultEffect)) {
            sourceList.addAll(effectList);
        }
    }

    // Applies a batch of plain effects. With the renderer running, a render task loads each
    // non-empty category and then stores it, so a category that is empty in the batch keeps its
    // previous contents. Otherwise only the stored lists, tag and face index are updated under the
    // lock, and onGlCreated's reload replays them.
    private void applyEffects(final List<ArEffect> newEffectList,
                              final List<ArEffect> newColorFilterList,
                              final List<ArEffect> newBackgroundList,
                              final int defaultFaceSizeIndex,
                              final Object tag) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                pauseBodyDetector();
                if (!newEffectList.isEmpty()) {
                    renderer.loadMakeupEffect(buildMakeupData(newEffectList));
                    replaceListContents(effectList, newEffectList);
                }
                if (!newColorFilterList.isEmpty()) {
                    renderer.loadMakeupColorFilter(buildMakeupData(newColorFilterList));
                    replaceListContents(colorFilterList, newColorFilterList);
                }
                if (!newBackgroundList.isEmpty()) {
                    renderer.loadBackGroundFigure(buildMakeupData(newBackgroundList));
                    replaceListContents(backgroundList, newBackgroundList);
                }
                // The renderer later reports readiness for this tag through
                // arRendererReadyCallback.
                renderer.setRendererCallBackTag(tag, false);
                hasEffects.set(!(effectList.isEmpty() && colorFilterList.isEmpty() && backgroundList.isEmpty()));

                // Kept so that reloadEffects can reapply the same max face count after a switch or
                // GL restart.
                selectedIndex = defaultFaceSizeIndex;
                if (faceDetector != null) {
                    faceDetector.setMaxFaceCount(defaultFaceSizeIndex);
                }
            }
        };
        // Chooses between loading now on the render thread and recording the batch for replay
        // after GL creation.
        if (rendererRunning.get()) {
            previewManager.postRenderTask(task);
        } else {
            synchronized (rendererRunning) {
                // Marks the tag as pending so that reloadEffects delivers it together with the
                // replayed effects.
                hasPendingCallbackTag = true;
                callbackTag = tag;
                if (!newEffectList.isEmpty()) {
                    replaceListContents(effectList, newEffectList);
                }
                if (!newColorFilterList.isEmpty()) {
                    replaceListContents(colorFilterList, newColorFilterList);
                }
                if (!newBackgroundList.isEmpty()) {
                    replaceListContents(backgroundList, newBackgroundList);
                }
                hasEffects.set(!(effectList.isEmpty() && colorFilterList.isEmpty() && backgroundList.isEmpty()));
                selectedIndex = defaultFaceSizeIndex;
            }
        }
    }

    // Replaces the contents of the first argument, the destination, with those of the second.
    private void replaceMapList(List<Map<Integer, ArEffect>> newMapList,
                                List<Map<Integer, ArEffect>> sourceList) {
        newMapList.clear();
        newMapList.addAll(sourceList);
    }

    // Same flow as applyEffects but for per-id effect maps: each map entry is converted alone and
    // loaded under its key, and the map list then replaces multiEffectMapList. effectList is left
    // unchanged in both branches.
    private void applyMapEffects(final List<Map<Integer, ArEffect>> newEffectList,
                                 final List<ArEffect> newColorFilterList,
                                 final List<ArEffect> newBackgroundList,
                                 final int defaultFaceSizeIndex,
                                 final Object tag) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                pauseBodyDetector();
                if (!newEffectList.isEmpty()) {
                    for (int i = 0; i < newEffectList.size(); i++) {
                        final Set<Map.Entry<Integer, ArEffect>> mapping = newEffectList.get(i).entrySet();
                        for (Map.Entry<Integer, ArEffect> entry : mapping) {
                            int id = entry.getKey();
                            ArEffect effect = entry.getValue();
                            List<ArEffect> effectItemList = new ArrayList<>();
                            effectItemList.add(effect);
                            renderer.loadMakeupEffect(buildMakeupData(effectItemList).get(0), id);
                        }
                    }
                    replaceMapList(multiEffectMapList, newEffectList);
                }
                if (!newColorFilterList.isEmpty()) {
                    renderer.loadMakeupColorFilter(buildMakeupData(newColorFilterList));
                    replaceListContents(colorFilterList, newColorFilterList);
                }
                if (!newBackgroundList.isEmpty()) {
                    renderer.loadBackGroundFigure(buildMakeupData(newBackgroundList));
                    replaceListContents(backgroundList, newBackgroundList);
                }
                renderer.setRendererCallBackTag(tag, false);
                hasEffects.set(!(effectList.isEmpty() && colorFilterList.isEmpty() && backgroundList.isEmpty()));

                selectedIndex = defaultFaceSizeIndex;
                if (faceDetector != null) {
                    faceDetector.setMaxFaceCount(defaultFaceSizeIndex);
                }
            }
        };
        if (rendererRunning.get()) {
            previewManager.postRenderTask(task);
        } else {
            synchronized (rendererRunning) {
                hasPendingCallbackTag = true;
                callbackTag = tag;
                if (!newEffectList.isEmpty()) {
                    replaceMapList(multiEffectMapList, newEffectList);
                }
                if (!newColorFilterList.isEmpty()) {
                    replaceListContents(colorFilterList, newColorFilterList);
                }
                if (!newBackgroundList.isEmpty()) {
                    replaceListContents(backgroundList, newBackgroundList);
                }
                hasEffects.set(!(effectList.isEmpty() && colorFilterList.isEmpty() && backgroundList.isEmpty()));
                selectedIndex = defaultFaceSizeIndex;
            }
        }
    }

    // Converts effects using the current facing and aspect ratio and skips null or unsupported
    // entries. Null or empty input returns null, and callers pass only non-empty lists. If every
    // entry is skipped, for example two unsupported effects, one EMPTY item is returned so the
    // renderer receives an explicit empty load.
    @SuppressWarnings("ConstantConditions")
    private List<MakeupData> buildMakeupData(final List<ArEffect> sourceList) {
        if (sourceList == null || sourceList.isEmpty()) {
            return null;
        }
        final int size = sourceList.size();
        List<MakeupData> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            final ArEffect effect = sourceList.get(i);
            if (effect != null && effect.isSupported()) {
                result.add(effect.toMakeupData(facing, aspectRatio));
            }
        }
        if (result.isEmpty()) {//无可用效果，添加空数据
            result.add(MakeupParams.EMPTY.toMakeupData());
        }
        return result;
    }

    // Compares one brand-plus-model string. On a match, onPreviewResult forces the front-camera
    // flip off.
    private boolean isBlacklistedDevice() {
        final String model = Build.BRAND + Build.MODEL;
        return model.equals("xiaolajiao4A");
    }

    // Registers a callback that requests face data only while this component is enabled and the
    // renderer wants real-time detection. Each detection is cropped to the displayed area before
    // it is handed to the renderer.
    private void setupFaceDetector() {
        if (this.faceDetectorEnabled) {
            this.faceDetector = this.getComponent(FaceDetectionManager.class);
            if (this.faceDetector != null) {
                this.faceDetector.addListener(new FaceDetectionManager.FaceDetectionCallback() {
                    @Override
                    public boolean wantsFaceData() {
                        return enabled && renderer.isNeedRtFaceDetector();
                    }

                    @Override
                    public void onFaceDetected(@Nullable FaceData data,
                                               @Nullable List<Rect> faceRects,
                                               byte[] imageData,
                                               int imageWidth,
                                               int imageHeight,
                                               int format,
                                               MTCamera.Facing cameraFacing) {
                        // Tells the renderer which camera produced the image. Frames with null
                        // face data are dropped.
                        final boolean isBackCamera = cameraFacing == MTCamera.Facing.BACK;
                        if (data != null) {
                            adjustFaceDataToLayout(data);
                            renderer.updateFaceData(imageData, data, imageWidth, imageHeight, format, isBackCamera);
                        }
                    }
                });
            }
        }
    }

    // Routes hair and body mask textures to the renderer. The listener's queries return true only
    // while the component is enabled and the renderer needs that segmentation. setGpuMode toggles
    // stroke visibility through setStrokeVisible, which also persists the value.
    private void setupBodySegmentDetector() {
        if (this.bodySegmentEnabled) {
            this.segmentController = this.getComponent(SegmentController.class);
            if (this.segmentController != null) {
                this.segmentController.addListener(new SegmentController.SegmentListener() {
                    @Override
                    public boolean isInitialized() {
                        return enabled && renderer.isNeedRtBodySegemntDetector();
                    }

                    @Override
                    public void onHeadResult(int texId, int width, int height) {
                        renderer.setHairMaskTexture(texId, width, height);
                    }

                    @Override
                    public void onBodyResult(int texId, int width, int height) {
                        renderer.setBodyMaskTexture(texId, width, height);
                    }

                    @Override
                    public boolean needsRefresh() {
                        return enabled && renderer.isNeedRtHairSegemntDetector();
                    }

                    @Override
                    public void setGpuMode(boolean gpuMode) {
                        AugmentedRealityComponent.this.setStrokeVisible(gpuMode);
                    }

                });
            }
        }
    }

    // Attaches an empty listener, so the detector is wired up but none of its results are handled
    // here.
    private void setupHumanActionDetector() {
        if (this.humanActionEnabled) {
            this.humanActionDetector = this.getComponent(MTHumanActionDetector.class);
            if (this.humanActionDetector != null) {
                this.humanActionDetector.setHumanActionDetectorListener(new MTHumanActionDetector.OnHumanActionDetectListener() {
                    //未处理任何回调
                });
            }
        }
    }

    // Attaches an empty listener, so no SLAM result reaches the renderer from this component.
    private void setupSlamDetector() {
        if (this.slamEnabled) {
            this.slamDetector = this.getComponent(MTSlamDetector.class);
            if (this.slamDetector != null) {
                this.slamDetector.setOnSlamDetectListener(new MTSlamDetector.OnSlamDetectListener() {
                    //未处理任何回调
                });
            }
        }
    }

    @Override
    protected void setDisplayRotation(int displayRotation) {
        super.setDisplayRotation(displayRotation);
    }

    // The layout and viewport callbacks may arrive in either order; updateValidRect waits until
    // both rects are known.
    @Override
    protected void onLayoutChanged(@NonNull Rect surfaceRect, @NonNull Rect displayRect) {
        super.onLayoutChanged(surfaceRect, displayRect);
        this.surfaceRect = surfaceRect;
        this.updateValidRect();
    }

    @Override
    protected void onViewportChanged(@NonNull Rect previewRect, @NonNull Rect displayRect) {
        super.onViewportChanged(previewRect, displayRect);
        this.previewRect = previewRect;
        this.updateValidRect();
    }

    // Sends the valid rect again after a picture is taken.
    @Override
    protected void onPictureTaken(@NonNull MTCamera.PreviewSize previewSize) {
        super.onPictureTaken(previewSize);
        this.updateValidRect();
    }

    // Runs for each preview result. It sends the device orientation, the latest quaternion if
    // there is one, and the texture orientation with a flip flag. The flip is set for a back
    // camera mounted at 270 or a front camera at 90, except on the single listed device. With no
    // camera info it returns before sending anything.
    @Override
    public void onPreviewResult(PreviewCallbacks.ModifierParams params) {
        final MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo == null) {
            return;
        }
        boolean isBackCamera = (cameraInfo.getFacing() == MTCamera.Facing.BACK);
        renderer.setDeviceOrientation(params.orientation, isBackCamera);
        float[] gyroscopeQuaternionValues = gyroscopeQuaternion.get();
        if (gyroscopeQuaternionValues != null) {
            renderer.setGyroscopeInfo(gyroscopeQuaternionValues);
        }
        boolean needHorizontalFlip = false;
        final MTCamera.CameraInfo info = this.getCameraInfo();
        if (info != null) {
            if (isBackCamera) {
                needHorizontalFlip = info.getOrientation() == 270;
            } else {
                needHorizontalFlip = info.getOrientation() == 90;
                if (isBlacklistedDevice()) {   //黑名单机型
                    needHorizontalFlip = false;
                }
            }
        }
        renderer.setTextureOrientation(params.orientation, isBackCamera, needHorizontalFlip);
    }

    // Records the ratio and facing that buildMakeupData reads.
    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        super.onCameraOpened(camera, info);
        this.aspectRatio = info.getAspectRatio();
        this.facing = info.getFacing();
    }

    // Rebuilds every stored effect through reloadEffects after a camera switch.
    @Override
    protected void onCameraSwitched(@NonNull MTCamera camera) {
        super.onCameraSwitched(camera);
        this.reloadEffects("SWITCH_CAMERA");
    }

    // aspectRatio is updated before the reload because buildMakeupData reads it.
    @Override
    protected void onAspectRatioSelected(@NonNull MTCamera.AspectRatio ratio) {
        this.aspectRatio = ratio;
        this.reloadEffects("CHANGE_RATIO");
    }

    // Stops rotation updates while detached; onContainerAttached registers them again.
    @Override
    protected void onContainerDetached(@NonNull CameraContainer container) {
        if (gyroscopeSensor != null) {
            sensorManager.unregisterListener(gyroscopeListener, gyroscopeSensor);
        }
        super.onContainerDetached(container);
    }

    // Gets the rotation-vector sensor and the required preview manager, subscribes to its GL,
    // capture and result callbacks, wires the optional detectors according to their flags, and
    // merges saved settings and face-lift levels. Saved values are not applied here;
    // applySavedState applies them after GL is created.
    @Override
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        this.context = container.getContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks this sensor, and both registration
        // and unregistration then skip.
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        this.previewManager = this.getComponent(MTCameraPreviewManager.class);
        if (this.previewManager == null) {
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        } else {
            this.previewManager.addGlListener(this);
            this.previewManager.addCaptureListener(this);
            this.previewManager.addResultListener(this);
        }
        this.setupFaceDetector();
        this.setupBodySegmentDetector();
        this.setupHumanActionDetector();
        this.setupSlamDetector();
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("MTAugmentedReality");
            if (bundle != null) {
                settingsBundle.putAll(bundle);
            }
            FaceLiftParams p = savedInstanceState.getParcelable("MTAugmentedReality-FACE_LIFT_PARAM");
            if (p != null) {
                faceLiftParams.levels = p.levels;
            }
        }
    }

    // Registers at SENSOR_DELAY_GAME rate, a fairly high rate suited to per-frame updates.
    @Override
    protected void onContainerAttached(@NonNull CameraContainer container) {
        super.onContainerAttached(container);
        if (gyroscopeSensor != null) {
            sensorManager.registerListener(gyroscopeListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // Applies the level immediately and records it so applySavedState can restore it after a GL
    // restart or a saved-state restore.
    @SuppressWarnings("WeakerAccess")
    public void setFaceLift(@NonNull MakeupRealTimeRenderer.FaceLiftType type, float level) {
        renderer.setFaceLiftParam(type, level);
        faceLiftParams.setLevel(type, level);
    }

    // Writes the settings bundle and face-lift levels into the given bundle under the keys
    // onCreate reads back.
    @Override
    protected void onRestoreState(@NonNull CameraContainer container, @NonNull Bundle outState) {
        super.onRestoreState(container, outState);
        outState.putBundle("MTAugmentedReality", settingsBundle);
        outState.putParcelable("MTAugmentedReality-FACE_LIFT_PARAM", faceLiftParams);
    }

    // Persisted so that applySavedState restores visibility after GL is recreated.
    @SuppressWarnings("WeakerAccess")
    public void setStrokeVisible(boolean visible) {
        renderer.setStrokeEffectVisible(visible);
        settingsBundle.putBoolean("MTAugmentedReality-STROKE_EFFECT_VISIBLE", visible);
    }

    @SuppressWarnings("unused")
    public void setSoundEnabled(boolean enabled) {
        renderer.setSoundEnable(enabled);
        settingsBundle.putBoolean("MTAugmentedReality-SOUND_ENABLE", enabled);
    }

    /**
     * 开关人体抠图
     */
    @SuppressWarnings("unused")
    public void setBodyMaskEnabled(boolean enabled) {
        renderer.setBodyMaskProcessEnabled(enabled);
    }


    /**
     * 是否允许当前Processor
     */
    public void setEnabled(boolean enabled) {
        // The processor list is rebuilt only on an actual change, since FrameRenderer.isEnabled
        // reports this flag.
        if (previewManager != null && this.enabled != enabled) {
            previewManager.invalidateProcessorList();
        }
        this.enabled = enabled;
        settingsBundle.putBoolean("MTAugmentedReality-ENABLE", enabled);
    }

    /**
     * 设置touch事件是否生效
     *
     * @param enabled 是否生效
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
        settingsBundle.putBoolean("MTAugmentedReality-TOUCH_ENABLE", enabled);
    }

    /**
     * 设置是否开启人脸检测
     */
    @SuppressWarnings("unused")
    public void setFaceDetectorEnabled(boolean enabled) {
        // Read only by setupFaceDetector in onCreate, so it must be set before that.
        this.faceDetectorEnabled = enabled;
    }

    public void setHumanActionEnabled(boolean enabled) {
        this.humanActionEnabled = enabled;
    }

    public void setSlamEnabled(boolean enabled) {
        this.slamEnabled = enabled;
    }

    public void setBodySegmentEnabled(boolean enabled) {
        this.bodySegmentEnabled = enabled;
    }

    // Collects effect changes and applies them together. The plain lists belong to the batch, but
    // map effects live in the component-wide effectMapList. apply snapshots everything first, so
    // later edits do not change a batch that has already been applied.
    public final class EffectBatch {
        private final ArrayList<ArEffect> effects = new ArrayList<>();
        private final ArrayList<ArEffect> colorFilters = new ArrayList<>();
        private final ArrayList<ArEffect> backgrounds = new ArrayList<>();
        private int selectedIndex = -1;

        private EffectBatch() {
        }

        public void clearEffects() {
            this.effects.clear();
        }

        /**
         * Adding a plain effect clears the shared map effects, so this method never leaves both
         * kinds queued at once.
         */
        public void addEffect(@NonNull ArEffect effect) {
            effects.add(effect);
            clearMapEffects();
        }

        /**
         * An empty batch is ignored. If any plain effect is present, applyEffects runs and map
         * effects are not sent. Otherwise applyMapEffects runs, even with an empty map list, so
         * color filters and backgrounds still get through.
         */
        public void apply(@Nullable Object tag) {
            if (isEmpty()) return;
            List<ArEffect> finalEffectItems = Collections.unmodifiableList(new ArrayList<>(effects));
            List<ArEffect> finalColorFilters = Collections.unmodifiableList(new ArrayList<>(colorFilters));
            List<ArEffect> finalBackgrounds = Collections.unmodifiableList(new ArrayList<>(backgrounds));
            List<Map<Integer, ArEffect>> mapEffects = Collections.unmodifiableList(new ArrayList<>(effectMapList));

            if (!finalEffectItems.isEmpty()) {
                applyEffects(finalEffectItems, finalColorFilters, finalBackgrounds, selectedIndex, tag);
                return;
            } else {
                applyMapEffects(mapEffects, finalColorFilters, finalBackgrounds, selectedIndex, tag);
            }
        }

        /**
         * Leaves only defaultEffect, which replaceListContents stores as an empty list, so
         * applying removes all plain effects.
         */
        public void resetToDefault() {
            clearEffects();
            effects.add(defaultEffect);
        }

        public void addBackground(@NonNull ArEffect background) {
            backgrounds.add(background);
        }

        /**
         * Clears the component-wide list, which affects every other batch as well.
         */
        public void clearMapEffects() {
            effectMapList.clear();
        }

        @SuppressWarnings("unused")
        public void clearColorFilters() {
            this.colorFilters.clear();
        }

        /**
         * Like resetToDefault, but for backgrounds: the stored background list ends up empty after
         * apply.
         */
        public void useDefaultBackground() {
            clearBackgrounds();
            backgrounds.add(defaultEffect);
        }

        public void clearBackgrounds() {
            this.backgrounds.clear();
        }
        public void clearAll() {
            clearEffects();
            clearMapEffects();
            clearColorFilters();
            clearBackgrounds();
        }

        /**
         * Includes the shared map list, so map entries added through another batch also make this
         * batch non-empty.
         */
        public boolean isEmpty() {
            return effects.isEmpty() && colorFilters.isEmpty() && backgrounds.isEmpty() && effectMapList.isEmpty();
        }

        public void applyWithoutTag() {
            apply(null);
        }
    }

    // Holds the rotation-vector sensor found in onCreate, or null if the device has none.
    private SensorManager sensorManager;
    private Sensor gyroscopeSensor;

    // Turns rotation-vector readings into a quaternion only while hasEffects is true.
    // getQuaternionFromVector writes (w, x, y, z), and the swaps reorder it to (x, y, z, w); for
    // example (1, 0, 0, 0) becomes (0, 0, 0, 1). If the conversion throws, the reading is dropped
    // and the previous value stays.
    private final SensorEventListener gyroscopeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            final float[] values = event.values;
            if (values != null && hasEffects.get()) {
                float[] quaternion = new float[4];
                try {
                    SensorManager.getQuaternionFromVector(quaternion, values);
                } catch (Exception e) {
                    return;
                }
                float w = quaternion[0];
                float x = quaternion[1];
                quaternion[0] = x;
                x = quaternion[2];
                quaternion[1] = x;
                x = quaternion[3];
                quaternion[2] = x;
                quaternion[3] = w;
                // A quaternion the renderer rejects clears the stored value, so
                // onPreviewResult stops passing a stale rotation rather than reusing the last
                // good one.
                if (MakeupRealTimeRenderer.isQuaternionCorrect(quaternion)) {
					gyroscopeQuaternion.set(quaternion);
                } else {
					gyroscopeQuaternion.set(null);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    // Frame processor handed out to the preview manager. Each call draws the given camera texture
    // through the renderer and returns the renderer's result, and isEnabled mirrors the
    // component's enabled flag.
    private class FrameRenderer implements MTCameraPreviewManager.FrameProcessor {

        @Override
        public int process(int timestamp, int imageTexture, int cameraOrientation, int previewWidth, int previewHeight, int flip) {
            return renderer.onDrawFrame(cameraOrientation, previewWidth, previewHeight, flip, timestamp, imageTexture);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String toString() {
            return "MTArRenderer";
        }
    }

    @SuppressWarnings("WeakerAccess")
    public interface ArReadyListener {
        /**
         * AR渲染效果准备好的回调, 在主线程回调
         *
         * @param tag 由 AugmentedRealityComponent.EffectBatch#apply(Object)、AR渲染效果切换方法提供
         * @param isArEffectValid 渲染效果是否生效
         */
        @MainThread
        void onReady(@Nullable Object tag, boolean isArEffectValid);
    }

    // The renderer exists from construction, but it is initialised only in onGlCreated.
    public AugmentedRealityComponent() {
        this.renderer = new MakeupRealTimeRenderer();
    }

    // Called back by the renderer when a load is ready. It resumes segmentation that was paused
    // before the load, mirrors the preview when the renderer needs human action detection, and
    // posts onReady with the tag to the main thread. arReadyListener is read when that post runs.
    @Override
    public void arRendererReadyCallback(final Object tag, final boolean isArEffectValid) {
        resumeBodyDetector();
        previewManager.setMirrored(this.renderer.isNeedHumanActionDetector());
        if (this.faceDetector != null) {
        }
        //主线程回调
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (arReadyListener != null) {
                    arReadyListener.onReady(tag, isArEffectValid);
                }
            }
        });
    }

    // Initialises the renderer, registers this component as its ready listener and sets the
    // running flag before posting the replay, so reloadEffects passes its running check. Effects
    // are reloaded before saved settings are applied.
    @Override
    public void onGlCreated() {
        RealtimeRendererCallBack callBack = new RealtimeRendererCallBack();
        callBack.setListenerRendererCallBack(this);
        this.renderer.init();
        this.renderer.setRendererCallBackObj(callBack);
        rendererRunning.set(true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadEffects("GL_INIT");
                applySavedState();
            }
        });
    }

    // The running flag is cleared first, so later applies are recorded rather than posted.
    // Callbacks are then detached and the renderer released, while the stored lists are kept for
    // the next onGlCreated.
    @Override
    public void onGlDestroyed() {
        rendererRunning.set(false);
        renderer.clearRendererCallBackObj();
        renderer.clearRendererCallBackTag();
        renderer.release();
    }

    // Marks rendered frames as being for image capture until onAfterCapture clears the flag.
    @Override
    public void getExecutor() {
        this.renderer.setRenderFrameIsForImageCapture(true);
    }

    @Override
    public void onAfterCapture() {
        renderer.setRenderFrameIsForImageCapture(false);
    }

    @SuppressWarnings({"SimplifiableIfStatement", "WeakerAccess"})
    public boolean needsTouchListener() {
        return renderer.isNeedTouchListener();
    }


    public FrameRenderer getFrameCallback() {
        return this.frameCallback;
    }

    // Forwards touches to the renderer in preview coordinates. The event is shifted by the
    // preview's top-left corner, the coordinates are rounded to ints, and the event is shifted
    // back before returning so other handlers see the original values. Example: a tap at (540,
    // 300) with the preview top at 240 reaches the renderer as (540, 60).
    @Override
    protected boolean onGenericMotion(MotionEvent event) {

        if (!touchEnabled) {
            return false;
        }

        int offsetX = 0;
        int offsetY = 0;
        if (previewRect != null) {
            offsetX = previewRect.left;
            offsetY = previewRect.top;
        }

        int pointerCnt;
        int type;
        int pointId;
        int screenX;
        int screenY;

        pointerCnt = event.getPointerCount();

        type = event.getActionMasked();

        if (offsetX != 0 || offsetY != 0)
            event.offsetLocation(-offsetX, -offsetY);

        switch (type) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pointId = event.getPointerId(event.getActionIndex());
                // Adding 0.5f and truncating rounds non-negative coordinates to the nearest pixel.
                screenX = (int) (event.getX(event.getActionIndex()) + 0.5f);
                screenY = (int) (event.getY(event.getActionIndex()) + 0.5f);
                renderer.onTouchBegin(screenX, screenY, pointId);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                pointId = event.getPointerId(event.getActionIndex());
                screenX = (int) (event.getX(event.getActionIndex()) + 0.5f);
                screenY = (int) (event.getY(event.getActionIndex()) + 0.5f);
                renderer.onTouchEnd(screenX, screenY, pointId);
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE event carries every active pointer, so each one is reported under its own
                // id.
                for (int i = 0; i < pointerCnt; i++) {
                    pointId = event.getPointerId(i);// pointId与手指对应
                    screenX = (int) (event.getX(i) + 0.5f);
                    screenY = (int) (event.getY(i) + 0.5f);
                    renderer.onTouchMove(screenX, screenY, pointId);
                }
                break;
        }

        if (offsetX != 0 || offsetY != 0) {
            event.offsetLocation(offsetX, offsetY);
        }

        // Returns true whenever touch is enabled, including for action types not handled above.
        return true;
    }

    /**
     * 按人脸顺序切换各人脸的效果
     */
    public void switchFaceEffectOrder() {
        this.renderer.changeEachFaceEffectByOrder();
    }

    /**
     * 创建一批AR效果
     */
    @SuppressWarnings("WeakerAccess")
    public EffectBatch createEffectBatch() {
        return new EffectBatch();
    }
}
