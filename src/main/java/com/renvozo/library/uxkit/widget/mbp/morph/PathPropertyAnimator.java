/*
 * Approximates a path animation with plain keyframes. The Path is sampled at evenly spaced
 * distances into x and y arrays, and each array becomes a PropertyValuesHolder on one
 * ObjectAnimator, so both properties pass through matching points at the same fractions.
 */
package com.renvozo.library.uxkit.widget.mbp.morph;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.Size;

class PathPropertyAnimator {

    /**
     * Number of intervals, so each array holds 201 points, both endpoints included.
     */
    private static final int NUMBER_OF_SAMPLES = 200;

    public static ObjectAnimator createPathAnimator(Object target, String xPropertyName, String yPropertyName, Path path) {
        float[] xs = new float[NUMBER_OF_SAMPLES + 1];
        float[] ys = new float[NUMBER_OF_SAMPLES + 1];

        samplePath(path, xs, ys);

        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(xPropertyName, xs),
                PropertyValuesHolder.ofFloat(yPropertyName, ys));
    }

    private static void samplePath(Path path, @Size(NUMBER_OF_SAMPLES + 1) float[] xs, @Size(NUMBER_OF_SAMPLES + 1) float[] ys) {
        // With forceClosed false an open path is not closed; PathMeasure measures only its current
        // (first) contour.
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float pathLength = pathMeasure.getLength();
        float[] position = new float[2];
        for (int i = 0; i < NUMBER_OF_SAMPLES + 1; i++) {
            // Steps evenly by arc length: for a length of 100, sample 1 is at 0.5 and sample 200
            // is at exactly 100, the path's end.
            float distance = i * pathLength / NUMBER_OF_SAMPLES;
            pathMeasure.getPosTan(distance, position, null);
            xs[i] = position[0];
            ys[i] = position[1];
        }
    }
}
