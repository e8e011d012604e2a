/*
 * Counts tick calls per window of roughly one second and reports the count to a listener. Each
 * tick adds the time since the previous tick. Once the total reaches 1000 ms, the count becomes
 * the new fps, is delivered through the handler if one is still reachable, and the window
 * restarts.
 */
package com.renvozo.library.camera.util;

import android.os.Handler;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * A simple FPS counter.
 */
public final class FrameRateCounter {
    private WeakReference<Handler> handlerRef;

    private long lastTimeMillis = 0;
    private long elapsedMillis = 0;
    private long frameCount = 0;
    private long fps;
    private FrameRateListener listener;

    public interface FrameRateListener {
        void onFpsChanged(long fps);
    }

    public FrameRateCounter(FrameRateListener listener, @Nullable Handler handler) {
        this.listener = listener;
        // The handler is held weakly, and a null or collected handler makes the listener run
        // synchronously on the ticking thread.
        handlerRef = new WeakReference<>(handler);
    }

    public long tick() {
        long current = System.currentTimeMillis();

        elapsedMillis += current - lastTimeMillis;

        if (elapsedMillis >= 1000) {
            fps = frameCount;
            if (listener != null) {
                Handler handler = handlerRef.get();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the fps field when the runnable runs, so a later tick may
                            // already have replaced the value.
                            listener.onFpsChanged(fps);
                        }
                    });
                } else {
                    listener.onFpsChanged(fps);
                }
            }

            frameCount = 0;
            elapsedMillis = 0;
        } else {
            ++frameCount;
        }

        lastTimeMillis = current;
        return fps;
    }
}
