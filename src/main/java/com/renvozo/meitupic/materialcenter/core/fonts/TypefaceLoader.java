/*
 * Resolves Typeface objects for text rendering from a font file path, an asset path, or a fixed
 * set of names containing "SystemFont". Both lookups share one static map and synchronize on it,
 * so a resolved key is decoded once and then reused across threads. Each failure path falls back
 * to a shared serif normal typeface rather than returning null, except loadFromFile, which can
 * return null.
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TypefaceLoader {

    private static final String typefaceTag = TypefaceLoader.class.getSimpleName();

    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * Returns null when the file is null, missing or can't be decoded. Decode errors are logged
     * rather than thrown, and nothing is cached here.
     */
    public static Typeface loadFromFile(File typefaceFile) {
        Typeface typeface = null;
        if (typefaceFile != null && typefaceFile.exists()) {
            try {
                typeface = Typeface.createFromFile(typefaceFile);
            } catch (Exception e) {
                Debug.a(e);
            }
        }
        return typeface;
    }

    public static Typeface loadByPath(String fontPath) {
        Debug.b(typefaceTag, "## 1");
        Typeface typeface = systemTypeface;
        if (!TextUtils.isEmpty(fontPath)) {
            // Locking the shared map makes the check, load and put one step, so two threads asking
            // for the same path decode it only once.
            synchronized (typefaceCache) {
                typeface = typefaceCache.get(fontPath);
                if (typeface == null) {
                    File typefaceFile = new File(fontPath);
                    // A path that isn't an existing file is tried next as an asset name; for
                    // example, "fonts/a.ttf" with no such file is opened from the app's assets.
                    if (typefaceFile.exists()) {
                        typeface = loadFromFile(typefaceFile);
                        if (typeface != null) {
                            typefaceCache.put(fontPath, typeface);
                        } else {
                            // Failed loads aren't cached here or in the asset branch, so the same
                            // path is tried again on the next call.
                            typeface = systemTypeface;
                        }
                    } else {
                        try {
                            typeface = Typeface.createFromAsset(BaseApplication.getApplication().getAssets(), fontPath);
                            typefaceCache.put(fontPath, typeface);
                        } catch (Exception e) {
                            e.printStackTrace();
                            typeface = systemTypeface;
                        }
                    }
                }
            }
        }
        return typeface;
    }

    /**
     * Serif normal typeface returned for empty keys and for failed loads.
     */
    private static final Typeface systemTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

    public static Typeface getSystemTypeface(final String typefaceName) {
        Typeface typeface = null;
        if (!TextUtils.isEmpty(typefaceName)) {
            synchronized (typefaceCache) {
                typeface = typefaceCache.get(typefaceName);
                if (typeface == null) {
                    // Only names containing "SystemFont" are mapped and cached. An unmatched one
                    // such as "MySystemFont" stores null, so the lookup misses again next time and
                    // the serif fallback is returned.
                    if (typefaceName.contains("SystemFont")) {
                        if (typefaceName.equals("SystemFont")) {
                            typeface = systemTypeface;
                        } else if (typefaceName.equals("BoldSystemFont")) {
                            typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                        } else if (typefaceName.equals("ItalicSystemFont")) {
                            typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                        } else if (typefaceName.equals("SystemFontNoSerif")) {
                            typeface = Typeface.DEFAULT;
                        } else if (typefaceName.equals("BoldSystemFontNoSerif")) {
                            typeface = Typeface.DEFAULT_BOLD;
                        }
                        typefaceCache.put(typefaceName, typeface);
                    }
                }
            }
        }
        // Empty names, unmatched names and cached nulls all end here with the serif fallback.
        if (typeface == null) {
            typeface = systemTypeface;
        }
        return typeface;
    }

}
