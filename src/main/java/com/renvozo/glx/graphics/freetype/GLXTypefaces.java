/*
 * Caches Typeface objects by path for the whole process, loading each path at most once under a
 * class-wide lock.
 */
package com.renvozo.glx.graphics.freetype;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class GLXTypefaces {

    private static final HashMap<String, Typeface> sTypefaceCache = new HashMap<>();

    public static Typeface get(Context context, String typefacePath) {
        synchronized (GLXTypefaces.class) {
            if (!sTypefaceCache.containsKey(typefacePath)) {
                Typeface typeface;
                // Paths starting with a slash are read from the file system, and all others from
                // the app's assets.
                if (typefacePath.startsWith("/")) {
                    typeface = Typeface.createFromFile(typefacePath);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
                }
                sTypefaceCache.put(typefacePath, typeface);

            }

            return sTypefaceCache.get(typefacePath);
        }
    }
}
