/*
 * Wires a GL surface view, its renderer, a gesture listener and a tune group into one presenter.
 * The constructor fixes the setup order: the tune group is created first, then the listener, which
 * is installed on the surface view, then the onSetupExtra hook, then initRenderer hands the tune
 * group to the renderer, and applyConfig runs last. These hooks run inside the base constructor,
 * before a subclass's own field initializers, so overrides may rely only on the fields set here.
 * Later calls forward image updates, render requests and projection changes to the renderer, the
 * surface view or the tune group.
 */
package com.renvozo.library.opengl.presenter;

import android.content.Context;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.MTGLRenderer;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.tune.BaseTune;

/**
 * The base class to implement a Presenter for GlSurfaceView and Renderer.
 *
 * @param <Tune>     type of tune which extends BaseTune
 * @param <Listener> type of listener which extends MTGLBaseListener
 */
public abstract class BasePresenter<Tune extends BaseTune, Listener extends MTGLBaseListener> {

    protected MTGLSurfaceView surfaceView;
    protected MTGLRenderer renderer;
    protected Listener listener;
    protected Tune tuneGroup;
    protected Context context;
    protected RenderConfig config;
    protected MteDict dict;

    public BasePresenter(Context context, MTGLSurfaceView mSurfaceView, RenderConfig config) {
        this(context, mSurfaceView, config, null);
    }

    public BasePresenter(Context context, MTGLSurfaceView mSurfaceView, RenderConfig config, MteDict dict) {
        this.context = context;
        this.dict = dict;
        this.config = config;
        this.surfaceView = mSurfaceView;
        // The tune group must exist before initRenderer, which passes it to the renderer, and
        // before applyConfig, which subclasses use to set up their stacks.
        tuneGroup = createTuneGroup();
        listener = createListener();
        surfaceView.setGestureListener(listener);
        onSetupExtra();
        initRenderer();
        // Runs last because it reads the listener created above.
        applyConfig();
    }

    /**
     * A null or recycled bitmap is ignored, and the renderer keeps its current image.
     */
    public void updateImage(NativeBitmap preview) {
        if (preview == null || preview.isRecycled()) {
            return;
        }
        renderer.setImage(preview.getImage(), true);
    }

    public void setRenderListener(MTGLRenderer.RenderListener mRenderListener) {
        if (renderer != null) {
            renderer.setListener(mRenderListener);
        }
    }

    public void setLongPressCallback(MTGLBaseListener.LongPressCallback callback) {
        if (listener != null) {
            listener.setLongPressCallback(callback);
        }
    }

    protected abstract Listener createListener();

    public void setRenderMode(int renderMode) {
        surfaceView.setRenderMode(renderMode);
    }

    public void setPreviewBitmap(NativeBitmap previewImage) {
        if (previewImage == null || previewImage.isRecycled()) {
            return;
        }
        // Unlike updateImage, this goes through the renderer's updateImage rather than setImage.
        renderer.updateImage(previewImage.getImage(), true);
    }

    public void requestRender() {
        surfaceView.requestRender();
    }

    protected abstract Tune createTuneGroup();


    public Listener getListener() {
        return listener;
    }

    protected void onSetupExtra() {
    }

    protected void applyConfig() {
        // With a null config, the listener keeps its default gestures.
        if (config != null) {
            if (!config.enableRotate) {
                dispatchStart();
            }
            if (!config.enableFling) {
                dispatchStop();
            }
        }
    }

    /**
     * Reuses the surface view's renderer if it has one, otherwise creates and attaches a new one
     */
    protected void initRenderer() {
        // A renderer already attached to the surface view is kept and only gets the new tune group
        // as its filter, so several presenters can share one renderer in turn.
        renderer = surfaceView.getGLRenderer();

        if (renderer == null) {
            renderer = new MTGLRenderer(tuneGroup);
            surfaceView.setGLRenderer(renderer);
        } else {
            renderer.setFilter(tuneGroup);
        }
    }

    public void updateProjection() {
        // Copies the surface view's current projection matrix into the tune group, so it is called
        // after the view's zoom or translation changes.
        tuneGroup.setMatrix(surfaceView.getProjectionMatrix());
    }

    public void restoreGestureListener() {
        surfaceView.setGestureListener(listener);
    }

    public void dispatchStart() {
        if (listener != null) {
            listener.disableTranslation();
        }
    }

    public void dispatchStop() {
        if (listener != null) {
            listener.disableDoubleTap();
        }
    }
}
