/*
 * Binds an activity and an int index at creation, then on run passes both unchanged to
 * VideoConfirmActivity.b, so the call can be deferred.
 */
package com.renvozo.app.video;

final class IndexedActivityTask implements Runnable {
    private final VideoConfirmActivity activity;
    /**
     * Final, so run uses the value given to create even if it executes much later.
     */
    private final int index;

    private IndexedActivityTask(VideoConfirmActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public static Runnable create(VideoConfirmActivity activity, int index) {
        return new IndexedActivityTask(activity, index);
    }

    @Override
    public void run() {
        VideoConfirmActivity.b(this.activity, this.index);
    }
}
