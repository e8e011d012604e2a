/*
 * Holds an immutable one-entry map from "ISO" to the support library's ISO speed ratings tag; the
 * private constructor prevents instances.
 */
package com.renvozo.app.metadata;

import android.support.media.ExifInterface;

import java.util.Collections;
import java.util.Map;

/**
 * The EXIF attributes the camera keeps of a picture, by the key its readers look them up with
 * (the picture preview reads "ISO").
 */
public final class ExifTagNames {
    public static final Map<String, String> TAG_NAMES =
            Collections.singletonMap("ISO", ExifInterface.TAG_ISO_SPEED_RATINGS);

    private ExifTagNames() {
    }
}
