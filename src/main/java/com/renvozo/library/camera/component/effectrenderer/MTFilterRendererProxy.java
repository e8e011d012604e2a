/*
 * Applies a configurable filter to preview frames through a native FilterRender that is built on
 * the render thread in onGlCreated. Main-thread updateFilter calls store the filter id, mode,
 * paths and intensity and check that the config file exists in assets or on disk. They then queue
 * applyFilter on the render thread, or leave the stored values for onGlCreated if the render does
 * not exist yet. applyFilter parses the filter data, turns face data and segmentation in
 * EffectRenderer on or off to match, and hands the dark style to a StyleRenderer component when
 * one is present. Aspect ratio, layout and display rotation changes are forwarded to the render.
 */
package com.renvozo.library.camera.component.effectrenderer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.core.MTFilterType;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.parse.FilterData;
import com.renvozo.parse.FilterDataHelper;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class MTFilterRendererProxy extends EffectRenderer {
    private com.renvozo.render.FilterRender renderer;
    private StyleRenderer effectRenderer;
    private int filterId;
    private int filterMode;
    private String configPath;
    private String resourcePath;
    /**
     * Kept as a percentage and divided by 100 in applyFilter, so the default 100 gives 1.0.
     */
    private int intensity = 100;
    private FilterErrorListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FilterPreviewCallback previewCallback = new FilterPreviewCallback();
    private static final RotationModeEnum DEFAULT_ROTATION_MODE = RotationModeEnum.AUTO;
    private RotationModeEnum rotationMode = DEFAULT_ROTATION_MODE;

    @AnyThread
    private void notifyError(final int filterId, final String configPath) {
        // Posted to the main looper so FilterErrorListener runs on the main thread; with no
        // listener from the builder the post does nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(filterId, configPath);
                }
            }
        });
    }

    @Override
    public void onBodyTexture(int textureId, int width, int height) {
        super.onBodyTexture(textureId, width, height);
        if (renderer != null) {
            // Body textures come from the segmentation listener in EffectRenderer, registered only
            // when the builder enabled the body mask.
            renderer.setBodyTexture(textureId);
        }
    }

    @WorkerThread
    private void applyFilter(int filterId, int filterMode, String config, String resourcePath, int intensity) {
        // Filter id 0 means no filter: the render's data is cleared and face data and segmentation
        // requests are switched off.
        if (filterId != 0) {
            FilterData parserFilterData = FilterDataHelper.parserFilterData(resourcePath, config, filterId, filterMode);
            this.renderer.setFilterData(parserFilterData);
            // The detection listeners in EffectRenderer read these flags, so the parsed filter
            // decides whether face data and body masks keep arriving.
            this.setFaceDataEnabled(parserFilterData.isNeedFaceData());
            this.setSegmentEnabled(parserFilterData.isNeedBodyMask());
            if (this.effectRenderer != null) {
                // The dark style goes to the StyleRenderer, which posts it to the render thread
                // again.
                this.effectRenderer.applyEffect(parserFilterData.getDarkStyle());
            }
        } else {
            this.renderer.setFilterData(null);
            this.setFaceDataEnabled(false);
            this.setSegmentEnabled(false);
            if (this.effectRenderer != null) {
                this.effectRenderer.applyEffect(null);
            }
        }
        // Applied in both branches; for example 80 becomes 0.8.
        this.renderer.setIntensity(intensity / 100.0F);
    }

    @MainThread
    public void updateFilter(final int filterId, final int filterMode, String path, String resourcePath) {
        // Reuses the last intensity, so only the filter changes.
        this.updateFilter(filterId, filterMode, path, resourcePath, this.intensity);
    }

    @MainThread
    public void updateFilter(final int filterId, final int filterMode, String filterConfigPath, String filterResPath, int intensity) {
        // Skipped only when id, mode and both paths match. The stored paths already had "assets/"
        // removed and are compared with the new arguments as given; a null stored path never
        // matches.
        if (this.filterId == filterId && this.filterMode == filterMode && this.configPath != null && this.configPath.equals(filterConfigPath) && this.resourcePath != null && this.resourcePath.equals(filterResPath)) {
            return;
        }
        if (!TextUtils.isEmpty(filterConfigPath)) {
            // replaceAll takes a regex, but "assets/" has no special characters, so every
            // occurrence goes: "assets/filter/assets/a.plist" becomes "filter/a.plist".
            this.configPath = filterConfigPath.replaceAll("assets/", "");
        } else {
            this.configPath = filterConfigPath;
        }
        if (!TextUtils.isEmpty(filterResPath)) {
            this.resourcePath = filterResPath.replaceAll("assets/", "");
        } else {
            this.resourcePath = filterResPath;
        }
        // Fields change before the existence check, so after a failed check they still hold the
        // new filter, which a later onGlCreated passes to applyFilter.
        this.filterId = filterId;
        this.filterMode = filterMode;
        this.intensity = intensity;
        // The file check runs only for a non-zero id with a config path, and is skipped when no
        // context is available.
        if (!TextUtils.isEmpty(this.configPath) && this.filterId != 0) {
            Context context = this.getContext();
            if (context != null) {
                // The config file has to be found either in the assets or on disk.
                boolean existsInAssets;
                try {
                    // Any exception from opening, such as a missing asset, counts as not found.
                    InputStream inputStream = context.getAssets().open(this.configPath);
                    existsInAssets = inputStream != null;
                } catch (Exception e) {
                    existsInAssets = false;
                }

                // A readable file on disk at the same path is also accepted.
                File configFile = new File(this.configPath);
                boolean existsOnDisk = configFile.exists() && configFile.canRead();
                if (!existsInAssets && !existsOnDisk) {
                    CameraLog.error("MTFilterRendererProxy", "Failed to apply filter due to config file missing.");
                    // Returning here leaves the render's current filter in place.
                    notifyError(this.filterId, this.configPath);
                    return;
                }
            }
        }

        // Without a render the values wait for onGlCreated. Otherwise the runnable reads the
        // fields when it runs, so back-to-back updates both apply the latest values.
        if (this.renderer != null) {
            this.runOnPreviewThread(new Runnable() {
                @Override
                public void run() {
                    applyFilter(MTFilterRendererProxy.this.filterId, MTFilterRendererProxy.this.filterMode, MTFilterRendererProxy.this.configPath, MTFilterRendererProxy.this.resourcePath, MTFilterRendererProxy.this.intensity);
                }
            });
        }
    }

    @Override
    public void onFaceData(@Nullable FaceData faceData, @Nullable List<Rect> rawFaceRect, byte[] yuvImage, int yuvWidth, int yuvHeight, int yuvFormat, MTCamera.Facing facing) {
        super.onFaceData(faceData, rawFaceRect, yuvImage, yuvWidth, yuvHeight, yuvFormat, facing);
        if (this.renderer != null) {
            // Detections arrive only when the builder enabled face data and the current filter
            // asks for it.
            this.renderer.setFaceData(faceData);
        }
    }

    private MTFilterRendererProxy(@NonNull FilterRendererBuilder config) {
        // The builder's faceDataEnabled and bodyMaskEnabled become the face and segment detection
        // switches that decide which listeners onCreate registers.
        super(config.renderingEnabled, config.faceDataEnabled, config.bodyMaskEnabled);
        this.listener = config.listener;
        this.rotationMode = config.rotationMode;
    }

    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
        super.onCameraOpened(camera, cameraInfo);
        this.updateScaleType(cameraInfo.getAspectRatio());
    }

    @Override
    protected void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        // May be null; applyFilter checks before passing a style.
        this.effectRenderer = this.getComponent(StyleRenderer.class);
    }

    @Override
    protected void setDisplayRotation(int displayRotation) {
        super.setDisplayRotation(displayRotation);
        // Only FIXED mode follows display rotation; AUTO keeps the orientation set in onGlCreated.
        if (this.renderer != null && this.rotationMode == RotationModeEnum.FIXED) {
            this.renderer.setOrientation(displayRotation);
        }
    }

    @Override
    protected void onAspectRatioSelected(@NonNull MTCamera.AspectRatio aspectRatio) {
        super.onAspectRatioSelected(aspectRatio);
        // The display rect is updated before the scale type; both need the render to exist.
        this.updateDisplayRect();
        this.updateScaleType(aspectRatio);
    }

    private void updateScaleType(MTCamera.AspectRatio ratio) {
        // Null, or any ratio other than 1:1 and 4:3, falls back to 16:9; FULL_SCREEN also maps to
        // 16:9.
        MTFilterType.MTFilterScaleType scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_16_9;
        if (ratio != null) {
            switch (ratio) {
                case RATIO_1_1:
                    scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_1_1;
                    break;
                case RATIO_4_3:
                    scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_4_3;
                    break;
                case FULL_SCREEN:
                    scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_16_9;
                    break;
                default:
                    scaleType = MTFilterType.MTFilterScaleType.Filter_Scale_16_9;
            }
        }

        // Before GL creation the choice is dropped; onGlCreated recomputes it from the camera
        // info.
        if (this.renderer != null) {
            CameraLog.debug("MTFilterRendererProxy", "Update filter scale type: " + scaleType);
            this.renderer.setFilterScaleType(scaleType);
        }
    }

    private void updateDisplayRect() {
        MTCameraLayout surfaceView = this.getLayout();
        if (this.renderer != null && surfaceView != null) {
            RectF displayRect = surfaceView.getDisplayRectOnSurface();
            CameraLog.debug("MTFilterRendererProxy", "Update filter display rect: " + displayRect);
            this.renderer.setDisPlayView(displayRect);
        }
    }

    @Override
    public void onGlCreated() {
        super.onGlCreated();
        this.renderer = new com.renvozo.render.FilterRender();
        // FIXED uses the current display rotation; AUTO passes its value 0.
        int orientation = this.rotationMode == RotationModeEnum.FIXED ? this.getDisplayRotation() : this.rotationMode.value();
        this.renderer.setOrientation(orientation);
        this.renderer.setCallback(new com.renvozo.render.FilterRender.Callback() {
        });
        this.updateDisplayRect();
        MTCamera.CameraInfo cameraInfo = this.getCameraInfo();
        if (cameraInfo != null) {
            this.updateScaleType(cameraInfo.getAspectRatio());
        }

        // Applies whatever updateFilter stored before the render existed; with id 0 this clears
        // the filter.
        this.applyFilter(this.filterId, this.filterMode, this.configPath, this.resourcePath, this.intensity);
    }

    public MTCameraPreviewManager.FrameProcessor getPreviewCallback() {
        return this.previewCallback;
    }

    @MainThread
    public interface FilterErrorListener {
        void onError(int filterId, String configPath);
    }

    public static class FilterRendererBuilder {
        private boolean renderingEnabled = true;
        private FilterErrorListener listener;
        private RotationModeEnum rotationMode = DEFAULT_ROTATION_MODE;
        private boolean faceDataEnabled;
        private boolean bodyMaskEnabled;

        public FilterRendererBuilder() {
        }

        public MTFilterRendererProxy.FilterRendererBuilder setListener(MTFilterRendererProxy.FilterErrorListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builder defaults are rendering on, AUTO rotation, and face data and body mask off;
         * setListener is its only setter.
         */
        public MTFilterRendererProxy build() {
            return new MTFilterRendererProxy(this);
        }
    }

    public class FilterPreviewCallback implements MTCameraPreviewManager.FrameProcessor {

        @Override
        public int process(int textureId, int targetRotation, int imageWidth, int imageHeight, int outTextureWidth, int outTextureHeight) {
            // Returns 0 until onGlCreated has created the render.
            return MTFilterRendererProxy.this.renderer != null ? MTFilterRendererProxy.this.renderer.renderToTexture(textureId, imageWidth, targetRotation, imageHeight, outTextureWidth, outTextureHeight) : 0;
        }

        @Override
        public boolean isEnabled() {
            return MTFilterRendererProxy.this.getExecutor();
        }

        @Override
        public String toString() {
            return "MTFilterRenderer";
        }
    }

    /**
     * onGlCreated passes the value of non-FIXED modes to setOrientation; FIXED's -1 is never sent
     * there.
     */
    public enum RotationModeEnum {
        AUTO(0),
        FIXED(-1);

        private int mValue;

        private RotationModeEnum(int value) {
            this.mValue = value;
        }

        public int value() {
            return this.mValue;
        }
    }
}
