/*
 * Lazy singleton that holds the icon font Typeface. The first getInstance call loads it from the
 * application's assets through BaseApplication, and every later call returns the same object.
 */
package com.renvozo.library.uxkit.widget.icon;

import android.graphics.Typeface;

import com.renvozo.library.application.BaseApplication;

/**
 * The icon font shared by the icon views, loaded once from assets; without the font file the
 * default typeface is used.
 */
public class IconFontProvider {

    private static final String FONT_ASSET = "fonts/iconfont.ttf";

    private static IconFontProvider instance;

    private final Typeface typeface;

    private IconFontProvider() {
        Typeface font;
        try {
            font = Typeface.createFromAsset(BaseApplication.getApplication().getAssets(), FONT_ASSET);
        } catch (RuntimeException e) {
            font = Typeface.DEFAULT;
        }
        typeface = font;
    }

    /**
     * Synchronized, so concurrent first calls load the font only once.
     */
    public static synchronized IconFontProvider getInstance() {
        if (instance == null) {
            instance = new IconFontProvider();
        }
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
