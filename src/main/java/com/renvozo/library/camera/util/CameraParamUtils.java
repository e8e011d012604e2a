/*
 * Converts display and sensor rotations into degrees for camera output, plus two small lookups.
 * getDisplayRotation turns the window's Surface rotation into 0 to 270 degrees.
 * getDisplayOrientation combines that with the camera's mounted orientation, mirroring the sum for
 * front cameras.
 */
package com.renvozo.library.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.Surface;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

/**
 * The common util for camera.
 */
public class CameraParamUtils {
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        // Any value outside the four Surface constants leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    public static int getCorrectedRotation(MTCamera.CameraInfo cameraParams, int deviceOrientation) {
        // A device orientation of -1 is treated as no rotation.
        if (deviceOrientation == -1) {
            return 0;
        }
        // Front cameras subtract the device angle and back cameras add it, and adding 360 keeps
        // the front result non-negative. Example: front at 270 with device 90 gives 180, and back
        // at 90 with device 90 also gives 180.
        int calibrateOrientation = (cameraParams.getFacing() == MTCamera.Facing.FRONT) ? (cameraParams.getOrientation() - deviceOrientation + 360) % 360
                : (cameraParams.getOrientation() + deviceOrientation) % 360;
        return calibrateOrientation;
    }

    /*
     * Get the real display orientation.
     * @return The rotation of input image.
     */
    public static int getDisplayOrientation(MTCamera.CameraInfo cameraParams, Activity activity) {
        int rotation = getDisplayRotation(activity);
        int degrees = 0;
        if (cameraParams.getFacing() == MTCamera.Facing.FRONT) {
            // Example: rotation 90 with orientation 270 sums to 0 mod 360, and the outer % 360
            // turns the resulting 360 back into 0. Rotation 0 with 270 gives 90.
            degrees = (360 - (rotation + cameraParams.getOrientation()) % 360) % 360;
        } else {
            degrees = (cameraParams.getOrientation() - rotation + 360) % 360;
        }
        return degrees;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isPackageInstalled = false;
        // Scans the whole installed list fetched with no flags. A null packageName never matches
        // because equals is called on the entries.
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packInfos) {
            if (!TextUtils.isEmpty(info.packageName) && info.packageName.equals(packageName)) {
                isPackageInstalled = true;
                break;
            }
        }

        return isPackageInstalled;
    }

    public static <T> boolean isSupported(T object, List<T> currentSupportedList) {
        // A null object or list gives false, and membership uses the list's equals-based contains.
        if (object != null && currentSupportedList != null && currentSupportedList.contains(object)) {
            return true;
        }
        return false;
    }
}
