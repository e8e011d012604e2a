package com.renvozo.mtmvcore.application;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the MV engine's application (GL render loop, absent). It owns the player; once
 * its listener is set it reports itself created on the main thread, and destroyed when the
 * activity that shows it ends.
 */
public class MTMVCoreApplication {
    public interface MTMVCoreApplicationListener {
        void onApplicationCreated(MTMVCoreApplication application);

        void onApplicationDestroyed(MTMVCoreApplication application);
    }

    private final MTMVPlayer player = new MTMVPlayer();
    private MTMVCoreApplicationListener listener;

    public MTMVPlayer getPlayer() {
        return player;
    }

    public void setGraphics(Object graphics, Activity activity) {
    }

    public void setOutput_width(int width) {
    }

    public void setOutput_height(int height) {
    }

    public void setSurfaceWidth(int width) {
    }

    public void setSurfaceHeight(int height) {
    }

    public void setListener(MTMVCoreApplicationListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MTMVCoreApplication.this.listener != null) {
                    MTMVCoreApplication.this.listener.onApplicationCreated(MTMVCoreApplication.this);
                }
            }
        });
    }

    public void dispose() {
        player.stop();
        if (listener != null) {
            listener.onApplicationDestroyed(this);
        }
    }
}
