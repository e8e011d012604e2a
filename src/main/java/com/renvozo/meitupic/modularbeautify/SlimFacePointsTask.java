/*
 * Hands a float array of points to SlimFaceActivity.applyManualSlim when run. The array is kept by
 * reference, so the activity receives any changes made to it before the task runs.
 */
package com.renvozo.meitupic.modularbeautify;

final class SlimFacePointsTask implements Runnable {
    private final SlimFaceActivity activity;
    private final float[] points;

    private SlimFacePointsTask(SlimFaceActivity activity, float[] points) {
        this.activity = activity;
        this.points = points;
    }

    public static Runnable create(SlimFaceActivity activity, float[] points) {
        return new SlimFacePointsTask(activity, points);
    }

    @Override
    public void run() {
        activity.applyManualSlim(points);
    }
}
