/*
 * Defers a permission request. The factory captures the activity, the permission names and a long
 * timestamp, and run later passes them in that order to ActivityCamera.handlePermissionRequest.
 */
package com.renvozo.app.meitucamera;

final class CameraPermissionRunnable implements Runnable {
    private final ActivityCamera camera;
    private final String[] permissions;
    /**
     * Fixed when create is called, not when run executes, so a delayed run still passes the
     * earlier value.
     */
    private final long timestamp;

    private CameraPermissionRunnable(ActivityCamera camera, String[] permissions, long timestamp) {
        this.camera = camera;
        this.permissions = permissions;
        this.timestamp = timestamp;
    }

    public static Runnable create(ActivityCamera camera, String[] permissions, long timestamp) {
        return new CameraPermissionRunnable(camera, permissions, timestamp);
    }

    @Override
    public void run() {
        ActivityCamera.handlePermissionRequest(camera, permissions, timestamp);
    }
}
