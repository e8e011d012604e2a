/*
 * Applies a skin-beautify pass to camera preview frames through a native MTBeautyRender, which is
 * assigned only in onGlCreated. Levels set earlier are kept as 0–100 integers and pushed to the
 * render in onGlCreated, scaled to 0–1; later changes go straight through. The preview manager
 * drives frames via BeautyPreviewCallback, which uses getExecutor as its enabled state and returns
 * 0 while no render exists. Face and segment detection are switched off for this renderer.
 */
package com.renvozo.library.camera.component.effectrenderer;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.render.MTBeautyRender;

public class BeautyRenderer extends EffectRenderer {
    @Nullable
    private MTBeautyRender beautyRender;
    private BeautyRendererBuilder config;
    private final BeautyPreviewCallback previewCallback = new BeautyPreviewCallback();

    private int beautyLevel = 42;

    private int skinSmoothLevel = 60;

    private BeautyRenderer(@NonNull BeautyRendererBuilder config) {
        super(config.renderingEnabled, false, false);
        this.config = config;
    }

    public void setBeautyLevel(@IntRange(from = 0L, to = 100L) int beautyLevel) {
        this.beautyLevel = beautyLevel;
        if (this.beautyRender != null) {
            // Scaled to the render's 0–1 range, for example 42 becomes 0.42.
            this.beautyRender.setBeautyLevel(beautyLevel / 100.0F);
        }
    }

    @Override
    public void setRenderingEnabled(boolean renderingEnabled) {
        super.setRenderingEnabled(renderingEnabled);
        if (this.beautyRender != null) {
            this.beautyRender.setEnabled(renderingEnabled);
        }
    }

    @Override
    @WorkerThread
    public void onGlCreated() {
        this.beautyRender = new MTBeautyRender();
        this.beautyRender.setBeautyType(config.beautyType);
        // getExecutor returns the current rendering-enabled flag, so the render starts in the
        // state last set on this component.
        this.beautyRender.setEnabled(this.getExecutor());
        this.beautyRender.setBeautyLevel(beautyLevel / 100.0F);
        // The skin smooth level is applied only here, 60 giving 0.6.
        this.beautyRender.setSkinSmoothLevel(skinSmoothLevel / 100.0F);
    }

    public MTCameraPreviewManager.FrameProcessor getPreviewCallback() {
        return this.previewCallback;
    }

    public static class BeautyRendererBuilder {
        private MTBeautyRender.BeautyType beautyType = MTBeautyRender.BeautyType.Beauty_ScaleBeautyLevel;
        private boolean renderingEnabled = false;

        public BeautyRendererBuilder setRenderingEnabled(boolean renderingEnabled) {
            this.renderingEnabled = renderingEnabled;
            return this;
        }

        public BeautyRenderer build() {
            return new BeautyRenderer(this);
        }
    }


    public final class BeautyPreviewCallback implements MTCameraPreviewManager.FrameProcessor {

        @Override
        public int process(int textureId, int targetRotation, int imageWidth, int imageHeight, int outTextureWidth, int outTextureHeight) {
            // Returns 0 until onGlCreated has created the render, otherwise the value from
            // renderToTexture.
            return BeautyRenderer.this.beautyRender != null ? BeautyRenderer.this.beautyRender.renderToTexture(textureId, imageWidth, targetRotation, imageHeight, outTextureWidth, outTextureHeight) : 0;
        }

        @Override
        public boolean isEnabled() {
            return BeautyRenderer.this.getExecutor();
        }

        @Override
        public String toString() {
            return "MTBeautyRenderer";
        }
    }
}
