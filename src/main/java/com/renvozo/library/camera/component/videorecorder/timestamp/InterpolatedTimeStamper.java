/*
 * Remaps timestamps through an optional cubic Bezier easing curve inside a window that starts at
 * zero. Until setBezierCurve is called, and for any time past the window, the input passes through
 * unchanged.
 */
package com.renvozo.library.camera.component.videorecorder.timestamp;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

import com.renvozo.timing.TimeSource;

public class InterpolatedTimeStamper extends TimeSource {
    final private long unitScale = 1000000L;
    private float durationScaled;
    private Interpolator interpolator;

    public InterpolatedTimeStamper(long durationSeconds) {
        durationScaled = unitScale * durationSeconds;
    }

    @Override
    public long nextTime(long time) {
        if (interpolator == null || time > durationScaled) {
            return time;
        }
        float progress = (float) time / durationScaled;

        // Example: a 2 s window is 2,000,000, so time 500,000 gives progress 0.25, and a curve
        // value of 0.1 maps it to 200,000.
        return (long) (interpolator.getInterpolation(progress) * durationScaled);
    }

    public void setBezierCurve(float controlX1, float controlY1,
                               float controlX2, float controlY2) {
        interpolator = PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }
}
