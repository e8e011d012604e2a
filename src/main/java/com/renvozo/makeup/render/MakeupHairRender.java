/*
 * Wraps a native hair-makeup renderer, held as the handle from nativeCreate, as a
 * GLSurfaceView.Renderer. Most public calls do not reach native code directly. They wrap the work
 * in a Runnable and append it to mRunOnDraw, and onSurfaceCreated and onDrawFrame drain that queue
 * in FIFO order on the GL thread before drawing. A few setters (setScale, setHairMaskPoint,
 * setFaceResPoint, setDaubModel, setBrushSize) call native code at once on the caller's thread
 * instead. Results are reported through an optional OnGLRunListener from the thread that ran the
 * work, and the native object is released in finalize.
 */
package com.renvozo.makeup.render;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.renvozo.makeup.parse.MakeupData;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class MakeupHairRender implements GLSurfaceView.Renderer {
    private static final String TAG = "MakeupHairRender";
    /**
     * Pending GL-thread tasks; every access synchronizes on this queue, so producers on other
     * threads and the GL-thread drain never touch it at the same time.
     */
    private final Queue<Runnable> mRunOnDraw;
    /**
     * Passed to every native method, as the first argument except for the two mask-file calls,
     * which take it second.
     */
    protected final long mNativeRender;
    /**
     * Drawing origin handed to nativeOnDrawFrame; it stays at 0,0 until onSurfaceChangedSrcPoint
     * sets it.
     */
    private int surfaceViewX = 0;
    private int surfaceViewY = 0;
    /**
     * These defaults hold only until onSurfaceChanged stores the real surface size.
     */
    private int surfaceWidth = 960;
    private int surfaceHeight = 1280;
    /**
     * When null, every completion callback below is skipped.
     */
    private OnGLRunListener mGLRunListener = null;

    /**
     * Each method fires after the matching work finishes, on the thread that ran it; for queued
     * work that is the GL thread inside onSurfaceCreated or onDrawFrame.
     */
    public interface OnGLRunListener {
        void onSurfaceChangeEnd(int width, int height);

        void onLoadHairMaskFileEnd();

        void onSaveHairMaskFileEnd();

        void onGetHairMaskEnd();

        void onSetAdvanceEffectPartEnd();

        void onDrawEnd();

        void onLoadImageEnd();
    }

    /**
     * The queue is built before anything can call runOnDraw, and the native instance exists from
     * construction on.
     */
    public MakeupHairRender() {
        this.mRunOnDraw = new LinkedList<Runnable>();
        mNativeRender = nativeCreate();
    }

    public void setOnGLRunListener(OnGLRunListener glRunListener) {
        this.mGLRunListener = glRunListener;
    }

    /**
     * Source and mask go to nativeLoadImage before fun and eraser go to nativeLoadExtImage, all at
     * the next drain, and only then does onLoadImageEnd fire. The bitmaps are captured by
     * reference and read only when the task runs.
     */
    public void LoadImage(final Bitmap srcBitmap, final Bitmap maskBitmap, final Bitmap funBitmap, final Bitmap eraserBitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeLoadImage(mNativeRender, srcBitmap, maskBitmap);
                nativeLoadExtImage(mNativeRender, funBitmap, eraserBitmap);
                if (mGLRunListener != null) {
                    mGLRunListener.onLoadImageEnd();
                }
            }
        });
    }

    /**
     * Runs immediately on the calling thread, not through the draw queue.
     */
    public void setHairMaskPoint(float[] arr) {
        nativeSetHairMaskMidPoint(mNativeRender, arr);
    }

    public void setTranslate(final float x, final float y) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetTranslate(mNativeRender, x, y);
            }
        });
    }

    /**
     * Not queued, so it can reach native code before an earlier queued translate. For example,
     * setTranslate(10, 20) then setScale(2) between frames applies the scale now and the translate
     * at the next drain.
     */
    public void setScale(float f) {
        nativeSetScale(mNativeRender, f);
    }

    /**
     * One task carries both values, so scale and then translation are applied together before the
     * same frame.
     */
    public void setTranslateAndScale(final float x, final float y, final float scale) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetScale(mNativeRender, scale);
                nativeSetTranslate(mNativeRender, x, y);
            }
        });
    }

    /**
     * Offsets the current translation by dx, dy instead of replacing it.
     */
    public void addTranslate(final float dx, final float dy) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeAddTranslate(mNativeRender, dx, dy);
            }
        });
    }

    /**
     * Touch events are queued like everything else, so a pressDown, actionMove, pressUp sequence
     * posted between two frames reaches native code in that order before the next draw.
     */
    public void actionMove(final float x, final float y) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeMove(mNativeRender, x, y);
            }
        });
    }

    public void pressDown(final float x, final float y) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativePressDown(mNativeRender, x, y);
            }
        });
    }

    public void pressUp(final float x, final float y) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativePressUp(mNativeRender, x, y);
            }
        });
    }

    public void setFaceResPoint(float[] arr) {
        nativeSetFaceResPoint(mNativeRender, arr);
    }

    public void setDaubModel(int key) {
        nativeSetDaubModel(mNativeRender, key);
    }

    public void setBrushSize(float size) {
        nativeSetBrushSize(mNativeRender, size);
    }

    /**
     * Note the argument order: the mask-file natives take the path first and the handle second.
     */
    public void loadHairMaskFile(final String path) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeLoadHairMaskFile(path, mNativeRender);
                if (mGLRunListener != null) {
                    mGLRunListener.onLoadHairMaskFileEnd();
                }
            }
        });
    }

    public void saveHairMaskFile(final String path) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSaveHairMaskFile(path, mNativeRender);
                if (mGLRunListener != null) {
                    mGLRunListener.onSaveHairMaskFileEnd();
                }
            }
        });
    }

    public void getHairMaskBitmap() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeHairMaskBitmap(mNativeRender);
                if (mGLRunListener != null) {
                    mGLRunListener.onGetHairMaskEnd();
                }
            }
        });
    }

    /**
     * A null effect skips the native call, but onSetAdvanceEffectPartEnd still fires.
     */
    public void setHairMakeUpInfo(final MakeupData effect) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (effect != null) {
                    nativeSetHairMakeUpInfo(mNativeRender, effect.nativeInstance());
                }
                if (mGLRunListener != null) {
                    mGLRunListener.onSetAdvanceEffectPartEnd();
                }
            }
        });
    }

    /**
     * Runs every pending task in FIFO order under the queue lock without drawing a frame.
     */
    protected void update() {
        synchronized (mRunOnDraw) {
            // The lock stays held while tasks run. A task that calls runOnDraw on this same thread
            // re-enters the monitor, and its new task runs in this loop. Other threads that call
            // runOnDraw block until the drain ends.
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
    }

    /**
     * Appends to the tail, which keeps the FIFO order that the drain loops rely on.
     */
    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    /**
     * Draining here lets tasks queued before the surface existed run as soon as the GL context is
     * up.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "MakeupHairRender onSurfaceCreated");
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
    }

    /**
     * Every size change re-runs nativeInit with the new dimensions before the listener is told.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;

        nativeInit(mNativeRender, surfaceWidth, surfaceHeight);
        if (mGLRunListener != null) {
            mGLRunListener.onSurfaceChangeEnd(width, height);
        }
    }

    /**
     * Stored only; the new origin takes effect at the next onDrawFrame.
     */
    public void onSurfaceChangedSrcPoint(int x, int y) {
        surfaceViewX = x;
        surfaceViewY = y;
    }

    /**
     * Queued changes are applied before nativeOnDrawFrame, so all of them show in this frame;
     * onDrawEnd fires after every frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
        nativeOnDrawFrame(mNativeRender, surfaceViewX, surfaceViewY, surfaceWidth, surfaceHeight);
        if (mGLRunListener != null) {
            mGLRunListener.onDrawEnd();
        }
    }

    private static native void nativeLoadImage(long nativeInstance, Bitmap blackBitmap, Bitmap whiteBitmap);

    private static native void nativeLoadExtImage(long nativeInstance, Bitmap funBitmap, Bitmap eraserBitmap);

    private static native void nativeSetTranslate(long nativeInstance, float x, float y);

    private static native void nativeAddTranslate(long nativeInstance, float dx, float dy);

    private static native void nativeSetScale(long nativeInstance, float f);

    private static native void nativeMove(long nativeInstance, float x, float y);

    private static native void nativePressDown(long nativeInstance, float x, float y);

    private static native void nativePressUp(long nativeInstance, float x, float y);

    private static native void nativeInit(long nativeInstance, int width, int height);

    private static native void nativeOnDrawFrame(long nativeInstance, int x, int y, int width, int height);

    private static native void nativeSetFaceResPoint(long nativeInstance, float[] arr);

    private static native void nativeSetHairMaskMidPoint(long nativeInstance, float[] arr);

    private static native void nativeLoadHairMaskFile(String path, long nativeInstance);

    private static native void nativeSaveHairMaskFile(String path, long nativeInstance);

    private static native Bitmap nativeHairMaskBitmap(long nativeInstance);

    private static native long nativeCreate();

    private static native void nativeSetHairMakeUpInfo(long nativeInstance, long info);

    private static native void nativeSetDaubModel(long nativeInstance, int model);

    private static native void nativeSetBrushSize(long nativeInstance, float size);

    private static native void finalizer(long nativeInstance);

    /**
     * Frees the native instance once the object is collected; super.finalize runs even if the
     * native release throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.e("MakeupHairRender", "java finalize render obj address=" + mNativeRender);
            finalizer(mNativeRender);
        } finally {
            super.finalize();
        }
    }
}
