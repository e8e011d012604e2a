/*
 * Rejects preview sizes that fail on specific device models, matching Build.MODEL exactly, case
 * included, and the size by equals.
 */
package com.renvozo.library.camera.compat;

import android.os.Build;

import com.renvozo.library.camera.MTCamera.PreviewSize;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreviewSizeFilter {
    // Device model / preview size pairs that must not be used; a model may be listed more than once.
    private static final List<Map.Entry<String, PreviewSize>> unsupportedSizes = new ArrayList<>();

    static {
        // Both entries share one model, which a map keyed by model could not hold; here both
        // 640x480 and 320x240 are rejected on it.
        unsupportedSizes.add(new AbstractMap.SimpleEntry<>("ASUS_T00F", new PreviewSize(640, 480)));
        unsupportedSizes.add(new AbstractMap.SimpleEntry<>("ASUS_T00F", new PreviewSize(320, 240)));
    }

    public static boolean isPreviewSizeSupported(PreviewSize previewSize) {
        for (Map.Entry entry : unsupportedSizes) {
            String model = (String) entry.getKey();
            PreviewSize size2 = (PreviewSize) entry.getValue();
            if (model.equals(Build.MODEL) && size2.equals(previewSize)) {
                return false;
            }
        }
        return true;
    }
}
