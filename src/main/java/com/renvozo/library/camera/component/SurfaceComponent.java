/*
 * Puts a full-size SurfaceView into the camera layout's preview area and passes its surface holder
 * to the camera for the surface's whole life. Creation and every later size or format change both
 * hand the holder to setSurface, and destruction releases it. Each picture data callback is also
 * counted, and the resulting rate is pushed to the layout.
 */
package com.renvozo.library.camera.component;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCameraComponent;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.util.FrameRateCounter;

public class SurfaceComponent extends MTCameraComponent
        implements SurfaceHolder.Callback {
    /**
     * Ticked once per picture data callback; its return value is shown as the input frame rate.
     */
    private final FrameRateCounter fpsCounter = new FrameRateCounter(null, null);

    @Override
    protected void onCreateLayout(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
        super.onCreateLayout(container, layout, savedInstanceState);

        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);

        layout.addPreviewView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onPictureData(byte[] imageData) {
        super.onPictureData(imageData);

        MTCameraLayout layout = getLayout();
        long inputFps = fpsCounter.tick();
        // The frame is counted even when no layout is returned; only the display update is
        // skipped.
        if (layout != null) {
            layout.setInputFps(inputFps);
        }
    }

    /**
     * Sets the holder again after each change, so the camera does not rely only on the holder it
     * got at creation.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        getCamera().setSurface(holder);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        getCamera().setSurface(holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        getCamera().releaseSurface(holder);
    }
}
