/*
 * Adds render-thread work to the base presenter for tune groups: switching between original and
 * redrawn display, and reading the rendered result back into a bitmap. runOnRenderThread queues
 * work to run when the next frame finishes drawing, requests that frame, and blocks the caller on
 * a semaphore until the work has run. Because of that wait, captureBitmap must be called from a
 * worker thread.
 */
package com.renvozo.library.opengl.presenter;

import android.content.Context;
import android.os.Looper;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.opengl.MTGLSurfaceView;
import com.renvozo.library.opengl.config.RenderConfig;
import com.renvozo.library.opengl.listener.MTGLBaseListener;
import com.renvozo.library.opengl.tune.BaseTuneGroup;

import java.util.concurrent.Semaphore;

public abstract class BaseTunePresenter<Tune extends BaseTuneGroup, Listener extends MTGLBaseListener> extends BasePresenter<Tune, Listener> {

    public BaseTunePresenter(Context context, MTGLSurfaceView mSurfaceView, RenderConfig metrics) {
        super(context, mSurfaceView, metrics);
    }

    public BaseTunePresenter(Context context, MTGLSurfaceView sf, RenderConfig renderConfig, MteDict dict) {
        super(context, sf, renderConfig, dict);
    }

    /**
     * runs the runnable after the next drawn frame and blocks the calling thread until it is done,
     * so it must not be called from the UI thread
     *
     * @param runnable the work to run on the render thread
     */
    protected void runOnRenderThread(final Runnable runnable) {
        // Returns at once without running the runnable, so captureBitmap would then return a
        // bitmap that was never filled.
        if (renderer == null || surfaceView == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Do not call this method from the UI thread!");
        }
        // Zero permits, so acquire below blocks until the queued runnable releases one.
        final Semaphore semaphore = new Semaphore(0);
        renderer.runOnDrawEnd(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                semaphore.release();
            }
        });
        // Forces a frame, so the runnable queued for the end of drawing actually runs even under
        // on-demand rendering.
        surfaceView.requestRender();
        try {
            semaphore.acquire();
        } catch (InterruptedException ex) {
            // On interrupt the method returns without waiting, so the runnable may still be
            // pending when the caller continues.
            ex.printStackTrace();
        }
    }


    public void showOriginal() {
        tuneGroup.setShowMode(BaseTuneGroup.ShowMode.SHOW_ORI);
        surfaceView.requestRender();
    }

    public void showRedraw() {
        tuneGroup.setShowMode(BaseTuneGroup.ShowMode.SHOW_REDRAW);
        surfaceView.requestRender();
    }

    /**
     * must be called in worker thread
     *
     * @return the captured bitmap
     */
    public NativeBitmap captureBitmap() {
        // Created empty here and filled on the render thread, so it holds data only once
        // runOnRenderThread has returned normally.
        final NativeBitmap bitmap = NativeBitmap.createBitmap();
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                tuneGroup.readToBitmap(bitmap);
            }
        });
        return bitmap;
    }


    public void applyTune() {
        tuneGroup.initGroup();
    }

}
