/*
 * Owns the native pen and drains four Runnable queues on the GL thread. Any thread can fill the
 * queues. Each frame first runs the background-color queue, and if anything ran, the frame ends
 * there. Otherwise, once a surface size is known, it runs background work, runs pen work only if
 * no background work ran, and then draws. A destroy request is handed over through mSynchObj and
 * completed by the next frame.
 */
package com.renvozo.core.magicpen;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MtPenRenderer implements GLSurfaceView.Renderer{
    private Context mContext;
    private NativeGLMagicPen    mMtNativePen;
    private IMtPenCallback mRenderListener;

    /**
     * Each queue is guarded by its own monitor, so producers on different queues do not block each
     * other.
     */
    private Queue<Runnable> mRunOnDrawBackground = new LinkedList<Runnable>();
    private Queue<Runnable> mRunOnDrawBackgroundColor = new LinkedList<Runnable>();
    /**
     * Producers lock only the write queue. The frame moves its contents into the read queue and
     * runs them outside the lock, so pen work queued during a drain waits for the next frame.
     */
    private Queue<Runnable> mRunOnDrawPenWrite = new LinkedList<Runnable>();
    private Queue<Runnable> mRunOnDrawPenRead = new LinkedList<Runnable>();

    /**
     * False until the first onSurfaceChanged, so work queued before then is kept for later.
     */
    volatile boolean mRunning = false;
    volatile boolean mDestroy = false;
    Object mSynchObj = new Object();

    public MtPenRenderer(Context context) {
        this.mContext = context;
        mMtNativePen = new NativeGLMagicPen();
    }

    /**
     * Returns whether any background work was pending. The items run while the lock is held. If
     * one throws, the rest stay queued for the next frame and false is returned, so pen work still
     * runs in this frame.
     */
    private boolean pendingBackground() {
        boolean tag = false;
        synchronized (mRunOnDrawBackground) {
            try {
                tag = !mRunOnDrawBackground.isEmpty();
                while(!mRunOnDrawBackground.isEmpty()) {
                    mRunOnDrawBackground.poll().run();
                }
            }
            catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }

        return tag;
    }

    private boolean pendingBackgroundColor() {
        boolean tag = false;
        synchronized(mRunOnDrawBackgroundColor) {
            try {
                tag = !mRunOnDrawBackgroundColor.isEmpty();
                while(!mRunOnDrawBackgroundColor.isEmpty()) {
                    mRunOnDrawBackgroundColor.poll().run();
                }
            }
            catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }

        return tag;
    }

    private void pendingMtPen() {
        // If a Runnable throws, the items after it stay in the read queue. The next frame appends
        // new work after them, so the order is kept.
        synchronized (mRunOnDrawPenWrite) {
            mRunOnDrawPenRead.addAll(mRunOnDrawPenWrite);
            mRunOnDrawPenWrite.clear();
        }

        try {
            while(!mRunOnDrawPenRead.isEmpty()) {
                mRunOnDrawPenRead.poll().run();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loop guards against spurious wakeups; an interrupt is only logged and the wait goes on.
     */
    void destroy() {
        if(!mRunning) {
            return;
        }
        synchronized(mSynchObj) {
            mRunning = false;
            mDestroy = true;
            while(mDestroy) {
                try {
                    mSynchObj.wait();
                } catch (InterruptedException e) {
                    Log.d("RLog", "waiting for destroy synchronization failed!");
                }
            }
        }
    }

    public NativeGLMagicPen getMtNativePen() {
        return mMtNativePen;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // A frame that applied a clear color returns early, which also puts off any destroy
        // handling.
        if(pendingBackgroundColor()){
            return;
        }

        boolean running = false;
        boolean destroy = false;
        synchronized(mSynchObj) {
            running = this.mRunning;
            destroy = this.mDestroy;
        }
        if(running) {
            if (!pendingBackground()) {
                pendingMtPen();
            }
            // The same constant step is passed every frame, whatever time has actually passed.
            mMtNativePen.OnDrawFrame(0.028571429f);
        }
        // mRunning is already false, so nothing is drawn in this frame. Clearing mDestroy and
        // notifying under the lock releases the thread waiting in destroy.
        if(destroy) {
            synchronized (mSynchObj) {
                mMtNativePen.GLRelease();
                mMtNativePen.Release();

                this.mDestroy = false;

                mSynchObj.notifyAll();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mMtNativePen.OnSurfaceChanged(width, height);
        if (mRenderListener != null){
            mRenderListener.onSurfaceChanged();
        }
        synchronized(mSynchObj) {
            // Set on every surface change; this is what lets frames run queued work and draw.
            mRunning = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mMtNativePen.OnSurfaceCreated();
        if (mRenderListener != null){
            mRenderListener.onSurfaceCreated();
        }
    }

    public void runOnDrawBackground(final Runnable runnable) {
        synchronized (mRunOnDrawBackground) {
            mRunOnDrawBackground.add(runnable);
        }
    }

    public void runOnDrawBackgroundColor(final Runnable runnable) {
        synchronized (mRunOnDrawBackgroundColor) {
            mRunOnDrawBackgroundColor.add(runnable);
        }
    }

    public void runOnDrawPen(final Runnable runnable) {
        synchronized (mRunOnDrawPenWrite) {
            mRunOnDrawPenWrite.add(runnable);
        }
    }

    public void setBackgroundColor(final float red, final float green, final float blue, final float alpha) {
        // The clear runs in a frame that skips all other work, so it is not drawn over straight
        // away.
        runOnDrawBackgroundColor(new Runnable() {
            @Override
            public void run() {
                GLES20.glClearColor(red, green, blue, alpha);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    public void setCallback(IMtPenCallback callback) {
            mRenderListener = callback;
    }
}
