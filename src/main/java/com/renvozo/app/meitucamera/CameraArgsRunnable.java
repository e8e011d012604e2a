/*
 * Defers a permission-result call. The factory captures the activity, an int position and a
 * permission array, and run later passes all three unchanged to ActivityCamera.onPermissionResult.
 */
package com.renvozo.app.meitucamera;

final class CameraArgsRunnable implements Runnable {
    private final ActivityCamera camera;
    private final int position;
    private final String[] permissions;

    private CameraArgsRunnable(ActivityCamera camera, int position, String[] permissions) {
        this.camera = camera;
        this.position = position;
        this.permissions = permissions;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static Runnable create(ActivityCamera camera, int position, String[] permissions) {
        return new CameraArgsRunnable(camera, position, permissions);
    }

    @Override
    public void run() {
        ActivityCamera.onPermissionResult(camera, position, permissions);
    }
}
