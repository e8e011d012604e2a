/*
 * Shows a no-face hint over the preview once faces have been missing for about two seconds. It
 * hides the hint when a face returns or the preview starts or stops. updateFaceState records
 * whether the latest FaceData has any face and passes that to updateIndicatorDebounced. That
 * method compares wall-clock time with lastUpdateTime and adds up the missing time in
 * noFaceDuration. Hiding the hint through setIndicatorVisible or resetIndicator zeroes both
 * timers, so the next update starts a fresh interval.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;

/**
 * 处理人脸找不到的提示
 */
public class FaceIndicatorController extends BaseActivityView implements CameraEventListener {
    /**
     * -1 means no reference time yet; the next update stores the current time and returns, since
     * the difference is 0.
     */
    private long lastUpdateTime = -1;
    private long noFaceDuration;
    private TextView noFaceIndicator;
    private boolean hasFace = false;

    public FaceIndicatorController(@NonNull Activity activityReference, SubViewContainer containerView) {
        super(activityReference, (OverlayConfig) activityReference, containerView);
        initIndicator();
    }

    private void initIndicator() {
        noFaceIndicator = (TextView) findViewById(CameraResources.IdIds.no_face_indicator);
    }

    public boolean hasFace() {
        return hasFace;
    }

    public void updateFaceState(@Nullable FaceData faceData, boolean useDebounce) {
        hasFace = faceData != null && faceData.getFaceCount() > 0;
        if (useDebounce) {
            updateIndicatorDebounced(hasFace, true);
        } else {
            updateIndicatorDebounced(hasFace, false);
        }
    }

    /**
     * Calls within 500 ms of the reference time are ignored, and the reference only moves when a
     * branch below acts. Example with updates every 600 ms and no face: noFaceDuration goes 600,
     * 1200, 1800, 2400, and the call after that shows the hint.
     */
    public void updateIndicatorDebounced(boolean hasFace, boolean useDebounce) {
        long now = System.currentTimeMillis();
        if (lastUpdateTime < 0)
            lastUpdateTime = now;
        long diff = Math.abs(now - lastUpdateTime);
        if (diff <= 500)
            return;
        // Without debounce the hint can only be hidden, never shown.
        if (!useDebounce) {
            if (noFaceIndicator.getVisibility() != View.VISIBLE)
                return;
            lastUpdateTime = now;
            setIndicatorVisible(false);
            return;
        }

        // debounce
        if (hasFace && noFaceIndicator.getVisibility() == View.VISIBLE) {
            // face found: hide the indicator immediately
            lastUpdateTime = now;
            setIndicatorVisible(false);
        } else if (!hasFace && noFaceIndicator.getVisibility() != View.VISIBLE) {
            // no face: show the indicator only after the face has been missing for a while
            lastUpdateTime = now;
            if (noFaceDuration < 2000) {
                noFaceDuration += diff;
                return;
            } else if (noFaceDuration >= (Long.MAX_VALUE - 1000)) {
                // avoid overflow
                noFaceDuration = 2000;
            }
            setIndicatorVisible(true);
        } else if (hasFace) {
            // face present: restart the missing-face timer
            lastUpdateTime = now;
            noFaceDuration = 0;
        }
    }

    /**
     * The change runs inside the runnable given to securelyRunOnUiThread, so the timers reset when
     * that runnable runs, not at call time.
     */
    public void setIndicatorVisible(final boolean visible) {
        securelyRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!visible) {
                    noFaceDuration = 0;
                    lastUpdateTime = -1;
                }
                noFaceIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public boolean shouldHandleEvent(@NonNull CameraEvent event) {
        return event == CameraEvent.AFTER_START_PREVIEW || event == CameraEvent.BEFORE_STOP_PREVIEW;
    }

    /**
     * Unlike setIndicatorVisible, this changes the view directly on the calling thread and checks
     * it for null.
     */
    public void resetIndicator() {
        noFaceDuration = 0;
        lastUpdateTime = -1;
        if (noFaceIndicator != null) {
            noFaceIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCameraEvent(@NonNull CameraEvent event) {
        // Both accepted events lead to the same reset, and true is returned only for them.
        if (!shouldHandleEvent(event))
            return false;

        switch (event) {
            case BEFORE_STOP_PREVIEW:
                resetIndicator();
                break;

            case AFTER_START_PREVIEW:
                resetIndicator();
                break;
        }

        return true;
    }

    public void reset() {
        resetIndicator();
    }

    public void clear() {
        resetIndicator();
    }
}
