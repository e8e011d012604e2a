/*
 * Checks whether a segment model path points at something readable, either a file on disk or an
 * app asset.
 */
package com.renvozo.library.segment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

final class ModelFiles {
    public static boolean isModelAvailable(@NonNull Context context, @Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("/") || path.startsWith("file://")) {
            return new File(path.startsWith("file://") ? path.substring("file://".length()) : path).exists();
        }
        // Anything else is treated as a path inside the app's assets.
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e3) {
                }
            }
        }
    }
}
