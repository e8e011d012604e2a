/*
 * Holds a File and, when run, hands it to the static ActivityCamera.processFile; no activity
 * instance is captured.
 */
package com.renvozo.app.meitucamera;

import java.io.File;

final class CameraFileRunnable implements Runnable {
    private final File file;

    private CameraFileRunnable(File file) {
        this.file = file;
    }

    public static Runnable create(File file) {
        return new CameraFileRunnable(file);
    }

    @Override
    public void run() {
        ActivityCamera.processFile(file);
    }
}
