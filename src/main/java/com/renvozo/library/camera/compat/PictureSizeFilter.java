/*
 * Rejects picture sizes that fail on specific device models: isResolutionSupported returns false
 * only when Build.MODEL equals a listed model exactly, case included, and the size equals that
 * model's entry.
 */
package com.renvozo.library.camera.compat;

import android.os.Build;

import com.renvozo.library.camera.MTCamera.PictureSize;

import java.util.HashMap;
import java.util.Map;

public class PictureSizeFilter {
    // Device model -> picture size that must not be used on it.
    private static final Map<String, PictureSize> unsupportedSizes = new HashMap();

    static {
        // A HashMap holds one size per model; a second put for the same model would replace the
        // first.
        unsupportedSizes.put("GT-I9192", new PictureSize(1920, 1080));
        unsupportedSizes.put("HUAWEI MT7-TL10", new PictureSize(1920, 1080));
        unsupportedSizes.put("MHA-AL00", new PictureSize(1920, 1080));
        unsupportedSizes.put("PRA-AL00", new PictureSize(1920, 1080));
    }

    public static boolean isResolutionSupported(PictureSize resolution) {
        for (Map.Entry entry : unsupportedSizes.entrySet()) {
            String model = (String) entry.getKey();
            PictureSize pictureSize = (PictureSize) entry.getValue();
            if (model.equals(Build.MODEL) && pictureSize.equals(resolution)) {
                return false;
            }
        }
        return true;
    }
}
