/*
 * Sets a named style on a native StyleRender that is created and initialised in onGlCreated, where
 * it also takes the current rendering-enabled state.
 */
package com.renvozo.library.camera.component.effectrenderer;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

public class StyleRenderer extends EffectRenderer {
    @Nullable
    private com.renvozo.render.StyleRender renderer;

    protected StyleRenderer(boolean renderingEnabled, boolean faceDetection, boolean segmentDetection) {
        super(renderingEnabled, faceDetection, segmentDetection);
    }

    @WorkerThread
    void applyEffect(final String style) {
        // The render is checked on the calling thread and the style is set later on the render
        // thread; before GL creation the style is dropped.
        if (this.renderer != null) {
            this.runOnPreviewThread(new Runnable() {
                @Override
                public void run() {
                    StyleRenderer.this.renderer.setStyle(style);
                }
            });
        }
    }

    @Override
    public void setRenderingEnabled(boolean renderingEnabled) {
        super.setRenderingEnabled(renderingEnabled);
        if (this.renderer != null) {
            this.renderer.setEnabled(renderingEnabled);
        }
    }

    @Override
    public void onGlCreated() {
        super.onGlCreated();
        this.renderer = new com.renvozo.render.StyleRender();
        this.renderer.init();
        this.renderer.setEnabled(this.getExecutor());
    }
}
