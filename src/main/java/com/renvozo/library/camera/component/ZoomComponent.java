/*
 * Turns pinch scale factors into discrete camera zoom steps and reports each applied level to an
 * optional listener. onZoom multiplies incoming factors into zoomScale until the total differs
 * from 1 by more than one step's worth. It then converts that difference into steps, clamps and
 * applies them, and resets the accumulator; onCameraStarted resets it too. onBackPressed decides
 * whether zooming is allowed for the current camera and signals onZoomStart, and onStop signals
 * onZoomEnd.
 */
package com.renvozo.library.camera.component;

import android.support.annotation.NonNull;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraComponent;

public class ZoomComponent extends MTCameraComponent {
    private boolean allowFrontFacing;
    private boolean enabled = true;

    /**
     * Running product of scale factors since the last applied step; 1 means no change is pending.
     */
    private float zoomScale = 1;
    private ZoomListener listener;

    public ZoomComponent() {
        this(null, false);
    }

    public ZoomComponent(ZoomListener listener) {
        this(listener, false);
    }

    public ZoomComponent(ZoomListener listener, boolean allowFrontFacing) {
        this.listener = listener;
        this.allowFrontFacing = allowFrontFacing;
    }

    @Override
    public void onZoom(float scale) {
        MTCamera camera = getCamera();
        MTCamera.CameraInfo info = getCameraInfo();
        if (info == null || !info.isZoomSupported()) {
            return;
        }

        int maxZoom = info.getMaxZoom();
        int zoom = info.getZoom();

        // Smallest scale change that moves the zoom by one step
        float d = 1 / (float) maxZoom;

        boolean changed = false;

        zoomScale *= (scale);
        float ds = zoomScale - 1;
        // Example: maxZoom 30 gives d of about 0.033, and two factors of 1.02 give zoomScale
        // 1.0404 and ds 0.0404; from zoom 10 the new level is (int)(10 + 1.21) = 11. A maxZoom of
        // 0 makes d infinite, so no step is ever applied.
        if (Math.abs(ds) > d) {
            // The accumulator resets even if setZoom then fails, so a rejected step is not retried
            // with the same pending scale.
            zoomScale = 1;
            int newZoom = Math.min(maxZoom, (int) (zoom + ds * maxZoom));
            newZoom = Math.max(0, newZoom);
            // The listener hears only levels that setZoom reports as applied.
            if (camera.setZoom(newZoom)) {
                changed = true;
            }

            if (listener != null) {
                if (changed) {
                    listener.onZoomLevelChanged(newZoom);
                }
            }
        }
    }

    @Override
    protected void onCameraStarted(@NonNull MTCamera camera) {
        super.onCameraStarted(camera);

        // Drops any scale left over from the previous camera session.
        zoomScale = 1;
    }

    @Override
    public boolean onBackPressed() {
        MTCamera.CameraInfo info = getCameraInfo();
        if (isEnabled() && info != null && info.isZoomSupported()) {
            MTCamera.Facing facing = info.getFacing();
            // A front-facing camera qualifies only when allowFrontFacing was passed to the
            // constructor.
            if (facing != MTCamera.Facing.FRONT || allowFrontFacing) {
                if (listener != null) {
                    listener.onZoomStart();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onZoomEnd();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public interface ZoomListener {
        void onZoomStart();

        void onZoomLevelChanged(int level);

        void onZoomEnd();
    }
}
