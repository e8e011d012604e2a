/*
 * Forms the base for camera components that render effects on the GL thread of
 * MTCameraPreviewManager. onCreate looks up the preview manager and, when the constructor enabled
 * them, the face detection and segmentation components. It registers listeners that forward their
 * results to the overridable onFaceData, onMaskTexture and onBodyTexture hooks. Those listeners
 * read faceDataEnabled and segmentEnabled at callback time, so subclasses can switch incoming data
 * on and off after registration. The detection switches must be set in the constructor, since
 * registration happens only in onCreate.
 */
package com.renvozo.library.camera.component.effectrenderer;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.core.MTFilterLibrary;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.component.facedetect.FaceDetectionManager;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.segment.SegmentController;

import java.util.List;

public abstract class EffectRenderer extends MTCameraComponent implements MTCameraPreviewManager.GlLifecycleListener {
    private MTCameraPreviewManager previewManager;
    private boolean renderingEnabled;
    private boolean faceDataEnabled;
    private boolean segmentEnabled;
    private boolean faceDetectionEnabled;
    private boolean segmentDetectionEnabled;
    private boolean bodyMaskEnabled;
    // The native filter library is initialized only once per process.
    private static boolean nativeInitialized = false;

    @Override
    public void onGlCreated() {
    }

    @Override
    public void onGlDestroyed() {
    }

    public void onMaskTexture(int textureId, int visibleWidth, int visibleHeight) {
    }

    public void onBodyTexture(int textureId, int visibleWidth, int visibleHeight) {
    }

    @WorkerThread
    public void onFaceData(
            @Nullable FaceData faceData, @Nullable List<Rect> rawFaceRect,
            byte[] yuvImage, final int yuvWidth, final int yuvHeight, int yuvFormat, MTCamera.Facing facing) {
    }

    @Override
    protected void onCreate(@NonNull final CameraContainer cameraContainer, @Nullable Bundle savedInstanceState) {
        super.onCreate(cameraContainer, savedInstanceState);
        this.previewManager = this.getComponent(MTCameraPreviewManager.class);
        if (this.previewManager == null) {
            // Every effect renderer needs the preview manager for GL lifecycle callbacks and for
            // runOnPreviewThread, so a missing one fails camera setup here.
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        } else {
            // Registering as a GL listener makes the preview manager call onGlCreated and
            // onGlDestroyed on this component.
            this.previewManager.addGlListener(this);
            if (this.faceDetectionEnabled) {
                FaceDetectionManager detectionManager = this.getComponent(FaceDetectionManager.class);
                if (detectionManager == null) {
                    throw new RuntimeException("You must add mtFaceDetectionManager component to camera.");
                }

                detectionManager.addListener(new FaceDetectionManager.FaceDetectionCallback() {
                    @Override
                    public void onFaceDetected(@Nullable FaceData faceData, @Nullable List<Rect> rawFaceRect, byte[] yuvImage, int yuvWidth, int yuvHeight, int yuvFormat, MTCamera.Facing facing) {
                        EffectRenderer.this.onFaceData(
                                faceData, rawFaceRect, yuvImage, yuvWidth, yuvHeight, yuvFormat, facing);
                    }

                    @Override
                    public boolean wantsFaceData() {
                        // Read on each detection, so setFaceDataEnabled takes effect without
                        // registering again.
                        return faceDataEnabled;
                    }
                });
            }

            if (this.segmentDetectionEnabled) {
                SegmentController segmentController = this.getComponent(
                        SegmentController.class);
                if (segmentController == null) {
                    throw new RuntimeException(
                            "You must add MTSegmentDetector component to camera.");
                }

                segmentController.addListener(new SegmentController.SegmentListener() {
                    @Override
                    public void setGpuMode(boolean gpuMode) {
                    }

                    @Override
                    public boolean needsRefresh() {
                        return bodyMaskEnabled;
                    }

                    @Override
                    public boolean isInitialized() {
                        // Reports segmentEnabled, which subclasses set through setSegmentEnabled,
                        // for example when a filter needs a body mask.
                        return segmentEnabled;
                    }

                    @Override
                    public void onHeadResult(int textureId, int visibleWidth, int visibleHeight) {
                        // Head results are delivered through the mask texture hook.
                        EffectRenderer.this.onMaskTexture(textureId, visibleWidth, visibleHeight);
                    }

                    @Override
                    public void onBodyResult(int textureId, int visibleWidth, int visibleHeight) {
                        EffectRenderer.this.onBodyTexture(textureId, visibleWidth, visibleHeight);
                    }
                });
            }

            if (!nativeInitialized) {
                nativeInitialized = true;
                MTFilterLibrary.ndkInit(getContext());
            }
        }
    }

    @AnyThread
    protected void runOnPreviewThread(Runnable runnable) {
        // Queues the runnable on the preview manager's render thread; previewManager is set in
        // onCreate.
        this.previewManager.runOnRenderThread(runnable);
    }

    /**
     * faceDetection and segmentDetection only decide which listeners onCreate registers; nothing
     * in this class changes them afterwards.
     */
    protected EffectRenderer(boolean renderingEnabled, boolean faceDetection, boolean segmentDetection) {
        this.renderingEnabled = renderingEnabled;
        this.faceDetectionEnabled = faceDetection;
        this.segmentDetectionEnabled = segmentDetection;
    }

    public void setRenderingEnabled(boolean renderingEnabled) {
        // Only a real change asks the preview manager to rebuild its processor list, which needs
        // onCreate to have run.
        if (this.renderingEnabled != renderingEnabled) {
            this.previewManager.invalidateProcessorList();
        }
        this.renderingEnabled = renderingEnabled;
    }

    public void setFaceDataEnabled(boolean faceDataEnabled) {
        this.faceDataEnabled = faceDataEnabled;
    }

    protected void setSegmentEnabled(boolean segmentEnabled) {
        this.segmentEnabled = segmentEnabled;
    }

    /**
     * Returns the rendering-enabled flag; the frame processors in the subclasses return it from
     * isEnabled.
     */
    public boolean getExecutor() {
        return this.renderingEnabled;
    }
}
