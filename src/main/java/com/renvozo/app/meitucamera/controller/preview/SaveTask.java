/*
 * Captures a PhotoProcessor and four save options in a Runnable, so that the load-and-save step
 * can be queued and run later.
 */
package com.renvozo.app.meitucamera.controller.preview;

final class SaveTask implements Runnable {

    private final PhotoProcessor owner;
    private final boolean fromCache;
    private final boolean fromAlbum;
    private final String saveWaterMarkPath;
    private final boolean isContinuous;

    private SaveTask(PhotoProcessor owner, boolean fromCache, boolean fromAlbum, String saveWaterMarkPath, boolean isContinuous) {
        this.owner = owner;
        this.fromCache = fromCache;
        this.fromAlbum = fromAlbum;
        this.saveWaterMarkPath = saveWaterMarkPath;
        this.isContinuous = isContinuous;
    }

    public static Runnable create(PhotoProcessor owner, boolean fromCache, boolean fromAlbum, String saveWaterMarkPath, boolean isContinuous) {
        return new SaveTask(owner, fromCache, fromAlbum, saveWaterMarkPath, isContinuous);
    }

    @Override
    public void run() {
        // Passes the captured flags and watermark path on to the owner unchanged, in the same
        // order they were given to create.
        owner.loadImageAsync(fromCache, fromAlbum, saveWaterMarkPath, isContinuous);
    }
}
