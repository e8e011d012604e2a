/*
 * Persists camera settings in the private "setting_config" SharedPreferences file: per-facing
 * image orientation, per-facing supported picture and preview sizes, and the auto-mirror flag.
 * Every accessor goes through getPreferences, so a null Context turns setters into no-ops and
 * getters into their fallbacks. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package com.renvozo.library.camera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helper class for SharedPreferences of MTCamera.
 */
public class CameraUtil {

    /**
     * Returns the raw stored integer, or 0 if it was never set. MirrorUtils.getJpegOrientation
     * reads stored values 1 to 3 as quarter turns.
     */
    public static int getImageOrientation(Context context, MTCamera.Facing facing) {
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            String imageOritationKey = getPictureOritationKey(facing);
            return pref.getInt(imageOritationKey, 0);
        }
        return 0;
    }

    public static void setImageOrientation(Context context, MTCamera.Facing facing, int orientation) {
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            String imageOritationKey = getPictureOritationKey(facing);
            pref.edit().putInt(imageOritationKey, orientation).apply();
        }
    }

    private static String getPictureOritationKey(MTCamera.Facing facing) {
        // Any facing other than FRONT, including null, shares the rear key.
        String imageOritationKey = MTCamera.Facing.FRONT == facing ? "NEW_FRONT_IMAGE_ORITATION_NEW" : "NEW_REAR_IMAGE_ORITATION_NEW";
        return imageOritationKey;
    }

    public static void setSupportedPictureSizes(Context context, MTCamera.Facing facing, List<MTCamera.PictureSize> sizeList) {
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            String key = getSupportPictureSizeKey(facing);
            // Each size is stored as a "widthxheight" string. The TreeSet drops duplicate
            // dimensions and orders entries as strings, so "1280x720" sorts before "640x480".
            // sizeList must be non-null whenever a Context is given.
            Set<String> pictureSizeSet = new TreeSet<>();
            for (MTCamera.PictureSize size : sizeList) {
                pictureSizeSet.add(size.width + "x" + size.height);
            }
            pref.edit().putStringSet(key, pictureSizeSet).apply();
        }
    }

    private static String getSupportPictureSizeKey(MTCamera.Facing facing) {
        String key = MTCamera.Facing.FRONT == facing ? "supported_picture_sizes_of_front" : "supported_picture_sizes_of_back";
        return key;
    }

    // Whether to open automatic mirror function.
    public static void setAutoMirror(Context context, boolean auto) {
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            pref.edit().putBoolean("auto_mirror", auto).apply();
        }
    }

    public static boolean isAutoMirror(Context context) {
        // When nothing is stored, the default is true, except on the one device model named here,
        // where it is false.
        boolean autoMirror = ("M032".equals(Build.MODEL)) ? false : true;
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            return pref.getBoolean("auto_mirror", autoMirror);
        }
        // Without a Context the result is false, not the model-based default.
        return false;
    }

    @Nullable
    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context
                .getSharedPreferences("setting_config", Context.MODE_PRIVATE);
    }

    public static void setSupportedPreviewSizes(Context context, MTCamera.Facing facing, List<MTCamera.PreviewSize> sizeList) {
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            String key = getSupportPreviewSizeKey(facing);
            // Uses the same encoding as setSupportedPictureSizes, under separate front and back
            // keys.
            Set<String> previewSizeSet = new TreeSet<>();
            for (MTCamera.PreviewSize size : sizeList) {
                previewSizeSet.add(size.width + "x" + size.height);
            }
            pref.edit().putStringSet(key, previewSizeSet).apply();
        }
    }

    private static String getSupportPreviewSizeKey(MTCamera.Facing facing) {
        String key = MTCamera.Facing.FRONT == facing ? "supported_preview_sizes_of_front" : "supported_preview_sizes_of_back";
        return key;
    }
}
